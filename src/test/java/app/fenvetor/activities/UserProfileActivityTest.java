/*
 * Tests another user's profile screen: age, distance in metric and imperial units, status and
 * details. It also covers favourite toggling, a favourite call that fails, winks, and blocking,
 * which removes the user from the nearby grid. setUp makes a viewer and a second user 0.09 degrees
 * of latitude further north, with a birth date, about text and role. The open helper signs in and
 * shows the second user's profile. The seen helper reads the flags the backend keeps for the pair.
 */
package app.fenvetor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.fenvetor.Backend;
import app.fenvetor.R;
import app.fenvetor.constants.Constants;
import app.fenvetor.fragments.NearFragment;

import java.time.LocalDate;
import java.time.Period;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {
    /**
     * Static, so it keeps counting across tests and each test gets its own name prefix, for
     * example "Profile1" then "Profile2".
     */
    private static int runs;
    private String prefix;
    private String own;
    private String other;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        prefix = "Profile" + (++runs);
        // The two accounts differ by 0.09 degrees of latitude on the same longitude, about 10 km
        // apart; that gives "10 km away", and in miles 10 / 1.609 is about 6.2, shown as "6 miles
        // away".
        own = Backend.account("40.0", "10.0", "name", prefix + "Own");
        Backend.picture(own);
        other = Backend.account("40.09", "10.0", "name", prefix + "Other", "dob", "20-Dec-1991", "about", "Hiker", "role", "Bottom");
    }

    /**
     * Opens the profile with the "userid" and "username" extras, then waits for the fetched name
     * to appear.
     */
    private UserProfileActivity open() throws Exception {
        MainActivity main = Backend.signIn(own, MainActivity.class);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(main, UserProfileActivity.class).putExtra("userid", other).putExtra("username", prefix + "Other")).setup().get();
        TextView name = profile.findViewById(R.id.txtUserName);
        Backend.await(() -> name.getText().toString().equals(prefix + "Other"));
        return profile;
    }

    private String text(UserProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first row get_users_data gives for the pair, with own as to_id and other as
     * from_id; it holds the "fav" and "wink" flags.
     */
    private JSONObject seen() throws Exception {
        return Backend.call("get_users_data.php", new JSONObject().put("to_id", own).put("from_id", other)).getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void showsNameAgeDistanceAndDetails() throws Exception {
        UserProfileActivity profile = open();
        // The age is worked out from today's date so the expected text stays right as time passes.
        int age = Period.between(LocalDate.of(1991, 12, 20), LocalDate.now()).getYears();
        assertEquals("(" + age + " year old)", text(profile, R.id.txtAge));
        assertEquals("10 km away", text(profile, R.id.txtUserDistance));
        // The other user is never put online, so the status reads "offline".
        assertEquals("offline", text(profile, R.id.txtOnlineStatus));
        assertEquals("Hiker", text(profile, R.id.txtAbout));
        assertEquals("Bottom", text(profile, R.id.txtRole));
    }

    @Test
    public void showsMilesWhenTheUnitIsNotMetric() throws Exception {
        // The unit is changed on the server before the screen opens.
        Backend.call("update_profile.php", new JSONObject().put("user_id", own).put("distance", "Imperial"));
        assertEquals("6 miles away", text(open(), R.id.txtUserDistance));
    }

    @Test
    public void favouriteTogglesAndWinkIsSent() throws Exception {
        UserProfileActivity profile = open();
        profile.findViewById(R.id.imgUserProfileFav).performClick();
        // Each tap flips the favourite, so two taps go YES and then back to NO.
        Backend.await(() -> seen().getString("fav").equals("YES"));
        profile.findViewById(R.id.imgUserProfileFav).performClick();
        Backend.await(() -> seen().getString("fav").equals("NO"));

        // The favourite URL is pointed at a page the backend does not serve; the finally block
        // restores it so later tests use the real address.
        String address = Constants.FAVORITE;
        Constants.FAVORITE = Backend.url() + "gone.php";
        try {
            profile.findViewById(R.id.imgUserProfileFav).performClick();
            Backend.await(() -> "Something went wrong, please try again".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Constants.FAVORITE = address;
        }
        // After the failed call, the icon stays on the unfavourited image.
        assertEquals(R.drawable.unfav_img, shadowOf(((ImageView) profile.findViewById(R.id.imgUserProfileFav)).getDrawable()).getCreatedFromResId());

        profile.findViewById(R.id.imgUserProfileWink).performClick();
        // Sending a wink disables its button.
        Backend.await(() -> !profile.findViewById(R.id.imgUserProfileWink).isEnabled());
        assertEquals("YES", seen().getString("wink"));
        // The other user's wink list starts with own.
        JSONObject wink = Backend.call("get_winks_list.php", new JSONObject().put("user_id", other)).getJSONArray("data").getJSONObject(0);
        assertEquals(own, wink.getString("id"));
    }

    @Test
    public void blockedUserLeavesTheGrid() throws Exception {
        MainActivity main = Backend.signIn(own, MainActivity.class);
        androidx.recyclerview.widget.RecyclerView grid = main.findViewById(R.id.recyclerNearby);
        // The other user must be in the grid before blocking, so its later absence means
        // something.
        Backend.await(() -> Backend.names(grid, prefix, R.id.rawtxtNearbyUsername).contains(prefix + "Other"));

        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(main, UserProfileActivity.class).putExtra("userid", other).putExtra("username", prefix + "Other")).setup().get();
        profile.findViewById(R.id.imgUserProfileBlock).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the block finishes the profile screen.
        Backend.await(profile::isFinishing);

        ((NearFragment) main.getSupportFragmentManager().findFragmentById(R.id.frameMain)).onRefresh();
        Backend.await(() -> !Backend.names(grid, prefix, R.id.rawtxtNearbyUsername).contains(prefix + "Other"));
        // The viewer's own card stays first after the block.
        assertEquals(prefix + "Own", Backend.names(grid, prefix, R.id.rawtxtUsernameProfile).get(0));
    }
}
