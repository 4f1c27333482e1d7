/*
 * Exercises the own-profile screen against the test backend: loading the stored profile, the rule
 * that saving needs a picture and a display name, picture upload and removal, and sign-out. Before
 * each test, setUp grants storage permissions, creates an account named Leo and signs in straight
 * into this screen. It then waits until the fetched name is shown. The upload helper drives the
 * whole image path: dialog item, cropper activity, content picker, then the crop result back into
 * the profile. Several tests read the server state back through Backend.call to confirm what the
 * screen sent.
 */
package app.fenvetor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import app.fenvetor.Backend;
import app.fenvetor.R;
import app.fenvetor.constants.Constants;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {
    /**
     * Server id of the account made in setUp; used for every direct backend query.
     */
    private String id;
    private MyProfileActivity profile;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Permissions are granted before the activity is built in each test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The trailing pairs are extra profile fields, so the account starts with name "Leo" and
        // about text "Runner".
        id = Backend.account("", "", "name", "Leo", "about", "Runner");
        profile = Backend.signIn(id, MyProfileActivity.class);
        EditText name = profile.findViewById(R.id.edtDisplayName);
        // The name field is filled asynchronously from the server, so tests start only after it
        // shows "Leo".
        Backend.await(() -> name.getText().toString().equals("Leo"));
    }

    /**
     * Returns the first entry that get_user_list gives for this user; its image and profile_status
     * fields show the state of the uploaded picture.
     */
    private JSONObject own() throws Exception {
        return Backend.call("get_user_list.php", new JSONObject().put("user_id", id)).getJSONArray("data").getJSONObject(0);
    }

    /** Picks an image through "Upload image" and the cropper, and waits until the server has it. */
    private void upload() throws Exception {
        // Tapping the main picture opens a choice dialog.
        profile.findViewById(R.id.imgProfileMain).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The profile starts the cropper for a result; its intent is needed both to build the
        // cropper and to route the result back.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The cropper in turn asks for content with ACTION_GET_CONTENT, checked on the next line.
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        // A 40 by 30 RGB image encoded as PNG in memory serves as the picked file.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://media/picked/1");
        // Registering the stream makes the cropper's content resolver return these PNG bytes when
        // it opens the picked URI.
        shadowOf(cropper.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The cropper must have finished with RESULT_OK, or its result intent is not worth passing
        // on.
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The profile gets the cropper's own result intent, as it would when the cropper returns.
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // The approval text becoming visible is the sign that the upload finished.
        Backend.await(() -> profile.findViewById(R.id.txtApproval).getVisibility() == View.VISIBLE);
    }

    @Test
    public void savesTheProfileOnlyWithAPicture() throws Exception {
        // The about text comes from the account made in setUp.
        assertEquals("Runner", ((EditText) profile.findViewById(R.id.edtAboutText)).getText().toString());
        ((EditText) profile.findViewById(R.id.edtHeadline)).setText("New in town");
        profile.findViewById(R.id.btnSaveChanges).performClick();
        // Without a picture, save shows the mandatory-field toast and sends nothing, so the server
        // headline stays empty.
        assertEquals("Image and Displayname is mandatory", ShadowToast.getTextOfLatestToast());
        assertEquals("", Backend.call("get_profile.php", new JSONObject().put("user_id", id)).getJSONObject("data").getString("headline"));

        upload();
        profile.findViewById(R.id.btnSaveChanges).performClick();
        // Saving is asynchronous, so the test waits for the success toast before reading the
        // server.
        Backend.await(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject saved = Backend.call("get_profile.php", new JSONObject().put("user_id", id)).getJSONObject("data");
        assertEquals("New in town", saved.getString("headline"));
        // Host comes back as "YES" even though this test never sets it.
        assertEquals("YES", saved.getString("host"));
        // The saved headline is also kept in the shared preferences.
        assertEquals("New in town", profile.getSharedPreferences(Constants.PREF, 0).getString(Constants.HEADLINE, ""));

        ((EditText) profile.findViewById(R.id.edtDisplayName)).setText("");
        // A picture alone is not enough: an emptied display name brings back the same toast.
        profile.findViewById(R.id.btnSaveChanges).performClick();
        assertEquals("Image and Displayname is mandatory", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheFetchedProfileOverTheStoredOne() throws Exception {
        // The server profile changes after setUp loaded it, so the reopened screen can only show
        // "Bottom" if it uses the fetched data.
        Backend.call("update_profile.php", new JSONObject().put("user_id", id).put("role", "Bottom").put("host", "NO"));
        // Built without an intent, like a fresh launch; it reads the signed-in state already
        // stored.
        MyProfileActivity reopened = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        Spinner role = reopened.findViewById(R.id.spinnerRole);
        Backend.await(() -> role.getSelectedItem().equals("Bottom"));
        RadioGroup host = reopened.findViewById(R.id.RGHost);
        // The second radio button being checked corresponds to host "NO".
        assertEquals(host.getChildAt(1).getId(), host.getCheckedRadioButtonId());
    }

    @Test
    public void uploadsACroppedPictureThenRemovesIt() throws Exception {
        upload();
        // A fresh upload waits for approval, so its status is "pending".
        assertEquals("pending", own().getString("profile_status"));
        // The link stored in preferences is the one from before the upload; the server image must
        // differ from it now.
        String link = profile.getSharedPreferences(Constants.PREF, 0).getString(Constants.IMAGELINK, "");
        assertNotEquals(link, own().getString("image"));

        profile.findViewById(R.id.imgProfileMain).performClick();
        // The second dialog item removes the picture; the server image then goes back to the
        // stored link.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Backend.await(() -> own().getString("image").equals(link));
    }

    @Test
    public void signOutReturnsToSignIn() throws Exception {
        // Sign-in in setUp marks the user online; waiting for it keeps the later "offline" check
        // meaningful.
        Backend.await(() -> Backend.status(id).equals("online"));
        // A placeholder entry in the shared nearby list lets the test check that sign-out empties
        // it.
        Constants.NearbyList.add(null);
        profile.findViewById(R.id.imgLogout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted after the dialog's positive button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        Backend.follow(profile, LoginScreen.class);
        assertEquals("no", profile.getSharedPreferences(Constants.PREF, 0).getString(Constants.CHECKLOGIN, ""));
        // The static list must be empty after sign-out.
        assertEquals(0, Constants.NearbyList.size());
        Backend.await(() -> Backend.status(id).equals("offline"));
    }
}
