/*
 * Walks through sign-up from the login screen to a verified sign-in. On the way it checks the
 * empty-form and bad-email toasts and the date picker's text. It also checks that the device
 * location reaches the account and that the same email cannot register twice. A fake GPS fix is
 * set up first, and output printed during sign-up is captured and later handed to Backend.verify.
 * The first sign-in attempt comes before verification, the second after.
 */
package app.fenvetor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import app.fenvetor.Backend;
import app.fenvetor.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignupScreenTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * Sets the text of an EditText found by id on the sign-up screen.
     */
    private static void type(SignupScreen signup, int id, String text) {
        ((EditText) signup.findViewById(id)).setText(text);
    }

    @Test
    public void signedUpAccountCanSignInOnceVerified() throws Exception {
        // Location permission and an enabled GPS provider with a simulated fix at latitude 52.52
        // and longitude 13.4; the latitude is read back from the account at the end.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.4);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);

        LoginScreen login = Backend.launch(LoginScreen.class);
        login.findViewById(R.id.txtSignup).performClick();
        SignupScreen signup = Backend.follow(login, SignupScreen.class);

        // An untouched form is rejected with "Fill all the detail".
        signup.findViewById(R.id.btnSignup).performClick();
        assertEquals("Fill all the detail", ShadowToast.getTextOfLatestToast());

        type(signup, R.id.edtSignupName, "Mia");
        type(signup, R.id.edtSignupEmail, "mia@test");
        type(signup, R.id.edtSignupPassword, "pw1");
        signup.findViewById(R.id.edtSignupDob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so month 2 with day 5 in 1995 is shown as
        // "05-Mar-1995".
        picker.updateDate(1995, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date text is set by work posted to the main looper, so it is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05-Mar-1995", ((TextView) signup.findViewById(R.id.edtSignupDob)).getText().toString());
        signup.findViewById(R.id.RbtnFemale).performClick();
        signup.findViewById(R.id.btnSignup).performClick();
        // "mia@test" is rejected as an email.
        assertEquals("Email is not valid", ShadowToast.getTextOfLatestToast());

        // This address has an upper-case letter, a digit and a hyphen in the domain, and it is
        // accepted.
        type(signup, R.id.edtSignupEmail, "mia@Mail.test-1.example");
        // Whatever the app prints while registering is captured until the screen finishes.
        String printed = Backend.printed(() -> {
            signup.findViewById(R.id.btnSignup).performClick();
            Backend.await(signup::isFinishing);
            return null;
        });
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Registered"));

        // Before verification, signing in ends in an AlertDialog instead of finishing the login
        // screen.
        Backend.signIn(login, "mia@Mail.test-1.example", "pw1");
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Backend.verify(printed);
        Backend.signIn(login, "mia@Mail.test-1.example", "pw1");
        Backend.await(login::isFinishing);
        // The stored account carries the chosen birth date, the female radio choice and the
        // simulated latitude.
        JSONObject account = Backend.call("login.php", new JSONObject().put("email", "mia@Mail.test-1.example").put("password", "pw1")).getJSONObject("data");
        assertEquals("05-Mar-1995", account.getString("dob"));
        assertEquals("Female", account.getString("gender"));
        assertEquals("52.52", account.getString("lat"));
        // Registering the same email again gives success "0".
        assertEquals("0", Backend.call("register.php", new JSONObject().put("name", "Mia").put("email", "mia@Mail.test-1.example")
                .put("password", "x").put("dob", "05-Mar-1995").put("gender", "Female")).getString("success"));
    }
}
