/*
 * Signs accounts made on the backend in through LoginScreen and checks where each one lands. An
 * account with a picture reaches MainActivity, with its id, profile fields, image address and
 * signed-in flag stored. One without a picture goes to MyProfileActivity. Empty, wrong,
 * unreachable and unverified sign-ins keep the screen open with a toast or dialog.
 */
package app.fenvetor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.fenvetor.Backend;
import app.fenvetor.constants.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void verifiedAccountLandsOnMainWithItsProfileStored() throws Exception {
        // name and gender replace register's defaults. headline is not a register field, so it
        // goes to update_profile.
        String id = Backend.account("48.85", "2.35", "name", "Anna", "gender", "Female", "headline", "Hi");
        Backend.picture(id);
        MainActivity main = Backend.signIn(id, MainActivity.class);

        SharedPreferences sp = main.getSharedPreferences(Constants.PREF, 0);
        assertEquals(id, sp.getString(Constants.USERID, ""));
        assertEquals("Anna", sp.getString(Constants.DISPLAYNAME, ""));
        assertEquals("Hi", sp.getString(Constants.HEADLINE, ""));
        assertEquals("Female", sp.getString(Constants.GENDER, ""));
        // With IMAGELINK value L and id 7, the image address must start with "L7-". The "-"
        // default makes the check fail when no link is stored.
        assertTrue(sp.getString(Constants.PROFILEIMAGE, "").startsWith(sp.getString(Constants.IMAGELINK, "-") + id + "-"));
        assertEquals("yes", sp.getString(Constants.CHECKLOGIN, ""));
        // MainActivity opened once: all that follows it is its own permission request.
        assertNull(shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void accountWithoutPictureIsSentToItsProfile() throws Exception {
        // follow throws unless MyProfileActivity was started, so this call is the whole check.
        Backend.signIn(Backend.account("", ""), MyProfileActivity.class);
    }

    @Test
    public void refusalsAreShown() throws Exception {
        String id = Backend.account("", "");
        LoginScreen login = Backend.launch(LoginScreen.class);

        Backend.signIn(login, Backend.email(id), "");
        // An empty password is refused before any request, so the toast is already there without
        // await.
        assertEquals("Fill all the detail", ShadowToast.getTextOfLatestToast());

        Backend.signIn(login, Backend.email(id), "wrong");
        Backend.await(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));

        String address = Constants.LOGIN;
        // A path the server does not answer makes the sign-in request fail. Constants.LOGIN is
        // static and shared by later tests in the same JVM, so finally restores it.
        Constants.LOGIN = Backend.url() + "gone.php";
        try {
            Backend.signIn(login, Backend.email(id), "secret");
            Backend.await(() -> "Something went wrong, please try again".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Constants.LOGIN = address;
        }

        // Registered directly, with the output captured so the verification link is never opened.
        // The account stays unverified.
        Backend.printed(() -> Backend.call("register.php", new JSONObject().put("name", "New").put("email", "new@test.example")
                .put("password", "pw").put("dob", "01-Jan-2000").put("gender", "Male")));
        Backend.signIn(login, "new@test.example", "pw");
        // An unverified account gets an AlertDialog whose message mentions verify, and the sign-in
        // screen stays open.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) alert.findViewById(android.R.id.message)).getText().toString().contains("verify"));
        assertFalse(login.isFinishing());
    }
}
