/*
 * Tests the nearby grid: the user's own card comes first, then the others ordered by distance.
 * Taps open the right profile screens, the gender and minimum-age filters change the grid and
 * survive a tab switch, and online icons follow the poll. setUp places four accounts on one
 * longitude at set distances north of the viewer, with birth dates in three different text
 * formats. It then signs in and waits for all four cards. Name prefixes per run keep each test's
 * accounts apart.
 */
package app.fenvetor.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.fenvetor.Backend;
import app.fenvetor.R;
import app.fenvetor.activities.MainActivity;
import app.fenvetor.activities.MyProfileActivity;
import app.fenvetor.activities.UserProfileActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class NearFragmentTest {
    /**
     * Static counter, so each test's prefix, such as "Near1" or "Near2", is unique.
     */
    private static int runs;
    private String prefix;
    private String own;
    private String near;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        prefix = "Near" + (++runs);
        // Offsets north of own are 0.09, 0.45 and 1.8 degrees, roughly 10, 50 and 200 km, which
        // gives the order Near, Her, Far.
        own = Backend.account("48.0", "2.0", "name", prefix + "Own");
        Backend.picture(own);
        // Birth dates use "05 Mar 1985" and "Mar 05, 1980"; the age filter must read both.
        Backend.account("49.8", "2.0", "name", prefix + "Far", "dob", "05 Mar 1985");
        near = Backend.account("48.09", "2.0", "name", prefix + "Near");
        Backend.account("48.45", "2.0", "name", prefix + "Her", "gender", "Female", "dob", "Mar 05, 1980");
        main = Backend.signIn(own, MainActivity.class);
        Backend.await(() -> grid().size() == 4);
    }

    private RecyclerView recycler() {
        return main.findViewById(R.id.recyclerNearby);
    }

    /**
     * Collects the names from both the own-card field and the nearby-card field, using this run's
     * prefix.
     */
    private java.util.List<String> grid() {
        return Backend.names(recycler(), prefix, R.id.rawtxtUsernameProfile, R.id.rawtxtNearbyUsername);
    }

    /** The grid's card that shows name. */
    private android.view.View card(String name) {
        grid();
        for (int i = 0; i < recycler().getChildCount(); i++) {
            android.widget.TextView shown = recycler().getChildAt(i).findViewById(R.id.rawtxtNearbyUsername);
            if (shown != null && shown.getText().toString().equals(name)) {
                return recycler().getChildAt(i);
            }
        }
        throw new AssertionError("no card for " + name);
    }

    @Test
    public void showsOwnCardFirstThenOthersByDistance() throws Exception {
        assertEquals(Arrays.asList(prefix + "Own", prefix + "Near", prefix + "Her", prefix + "Far"), grid());

        // The own card opens the own-profile screen.
        recycler().getChildAt(0).findViewById(R.id.relativeRawProfile).performClick();
        assertEquals(MyProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Another user's card opens their profile with "userid" set to that user.
        card(prefix + "Near").findViewById(R.id.relativeRaeNearby).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(near, profile.getStringExtra("userid"));
    }

    @Test
    public void filterChoiceChangesTheGridAndSurvivesARestart() throws Exception {
        ((CheckBox) main.findViewById(R.id.checkboxMale)).performClick();
        assertEquals(Arrays.asList(prefix + "Own", prefix + "Her"), grid());

        Backend.tap(main, R.id.btnWinks);
        Backend.tap(main, R.id.btnNearby);
        Backend.await(() -> grid().size() == 2);
        // After a tab switch, the box is still unchecked and the filtered grid comes back.
        assertEquals(false, ((CheckBox) main.findViewById(R.id.checkboxMale)).isChecked());
        assertEquals(Arrays.asList(prefix + "Own", prefix + "Her"), grid());
    }

    @Test
    @Config(qualifiers = "fr")
    public void minimumAgeReadsEachDateFormatAndSurvivesATabSwitch() throws Exception {
        android.widget.Spinner minimum = main.findViewById(R.id.spinnerAgesMin);
        // A minimum age of 40 keeps Her and Far, drops Near, and still shows the own card.
        minimum.setSelection(((android.widget.ArrayAdapter<String>) minimum.getAdapter()).getPosition("40"));
        Backend.await(() -> grid().size() == 3);
        assertEquals(Arrays.asList(prefix + "Own", prefix + "Her", prefix + "Far"), grid());

        Backend.tap(main, R.id.btnWinks);
        Backend.tap(main, R.id.btnNearby);
        Backend.await(() -> grid().size() == 3);
        // The chosen minimum is still selected after leaving the tab and coming back.
        assertEquals("40", ((android.widget.Spinner) main.findViewById(R.id.spinnerAgesMin)).getSelectedItem());
    }

    @Test
    public void onlineIconFollowsThePoll() throws Exception {
        ImageView state = card(prefix + "Near").findViewById(R.id.rawimgNearbyUserState);
        // Near starts offline; after the server marks it online, the icon must change without any
        // tap.
        assertEquals(R.drawable.img_offline_user, shadowOf(state.getDrawable()).getCreatedFromResId());
        Backend.call("add_online_time.php", new JSONObject().put("user_id", near).put("online_time", "online"));
        Backend.await(() -> shadowOf(((ImageView) card(prefix + "Near").findViewById(R.id.rawimgNearbyUserState))
                .getDrawable()).getCreatedFromResId() == R.drawable.img_online_user);
    }
}
