/*
 * Checks that the favourites tab lists only users tied to the signed-in user by fav.php. It also
 * checks that the list, once shown, keeps polling and updates a favourite's online icon. A third
 * account exists to prove that unrelated users stay out of the list.
 */
package app.fenvetor.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.fenvetor.Backend;
import app.fenvetor.R;
import app.fenvetor.activities.MainActivity;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void favouritedUserShows() throws Exception {
        String own = Backend.account("", "", "name", "FavOwn");
        Backend.picture(own);
        String liked = Backend.account("", "", "name", "FavLiked");
        Backend.account("", "", "name", "FavOther");
        // Called with to_id own and from_id liked, so only FavLiked is expected in own's
        // favourites; FavOther must not appear.
        Backend.call("fav.php", new JSONObject().put("to_id", own).put("from_id", liked));

        MainActivity main = Backend.signIn(own, MainActivity.class);
        Backend.tap(main, R.id.btnFavorites);
        Backend.await(() -> Backend.names(main.findViewById(R.id.recyclerFavorites), "", R.id.rawtxtNearbyUsername)
                .equals(Collections.singletonList("FavLiked")));

        // Leaving and returning to the tab shows the list again before the status change is made.
        Backend.tap(main, R.id.btnNearby);
        Backend.tap(main, R.id.btnFavorites);
        RecyclerView cached = main.findViewById(R.id.recyclerFavorites);
        // Liked goes online only after the list is shown, so the icon can change only through
        // later refreshes of the list.
        Backend.call("add_online_time.php", new JSONObject().put("user_id", liked).put("online_time", "online"));
        Backend.await(() -> Backend.names(cached, "", R.id.rawtxtNearbyUsername).size() == 1 && shadowOf(((ImageView) cached.getChildAt(0)
                .findViewById(R.id.rawimgNearbyUserState)).getDrawable()).getCreatedFromResId() == R.drawable.img_online_user);
    }
}
