/*
 * Robolectric tests for the winks screen, run against a Backend started fresh before each test.
 * They create accounts and winks through API calls, sign in to MainActivity, open the winks tab
 * and check the rows it shows; the second test checks that a pull-to-refresh with no network stops
 * the spinner.
 */
package app.fenvetor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.fenvetor.Backend;
import app.fenvetor.R;
import app.fenvetor.activities.MainActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WinksFragmentTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void receivedWinksShowNewestFirstWithTheAdminAsLogo() throws Exception {
        String own = Backend.account("30.0", "5.0", "name", "WinkOwn");
        Backend.picture(own);
        // Both accounts share a longitude and differ by 0.18 degrees of latitude, about 20 km,
        // which gives the "20 km away" checked below.
        String winker = Backend.account("30.18", "5.0", "name", "WinkFrom");
        Backend.call("add_wink.php", new JSONObject().put("to_id", winker).put("from_id", own));
        // Id "1" is the admin account. Its wink is recorded last, so newest-first order puts Admin
        // at the top.
        Backend.call("add_wink.php", new JSONObject().put("to_id", "1").put("from_id", own));

        MainActivity main = Backend.signIn(own, MainActivity.class);
        Backend.tap(main, R.id.btnWinks);
        RecyclerView winks = main.findViewById(R.id.recyclerWink);
        Backend.await(() -> Backend.names(winks, "", R.id.txtWinkUsername).equals(Arrays.asList("Admin", "WinkFrom")));

        View admin = winks.getChildAt(0);
        // The admin row shows the app logo instead of a profile picture and hides its distance.
        assertEquals(R.drawable.fenvetor_logo, shadowOf(((ImageView) admin.findViewById(R.id.imgWinkProfile)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, admin.findViewById(R.id.txtWinkDistance).getVisibility());
        assertEquals("20 km away", ((TextView) winks.getChildAt(1).findViewById(R.id.txtWinkDistance)).getText().toString());

        // After leaving for the nearby tab and coming back, only the winker's online state changes
        // on the backend. The wait passes once the second row's state icon becomes the online
        // image.
        Backend.tap(main, R.id.btnNearby);
        Backend.tap(main, R.id.btnWinks);
        RecyclerView cached = main.findViewById(R.id.recyclerWink);
        Backend.call("add_online_time.php", new JSONObject().put("user_id", winker).put("online_time", "online"));
        Backend.await(() -> Backend.names(cached, "", R.id.txtWinkUsername).size() == 2 && shadowOf(((ImageView) cached.getChildAt(1)
                .findViewById(R.id.imgWinkUserState)).getDrawable()).getCreatedFromResId() == R.drawable.img_online_user);
    }

    @Test
    public void swipeWithoutNetworkStopsTheSpinner() throws Exception {
        String own = Backend.account("", "");
        Backend.picture(own);
        MainActivity main = Backend.signIn(own, MainActivity.class);
        Backend.tap(main, R.id.btnWinks);
        // With no active network info in the shadow, the device looks offline.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.recyclerWink).getParent();
        // The spinner is turned on first, so the assertion shows that onRefresh turned it off.
        swipe.setRefreshing(true);
        ((WinksFragment) main.getSupportFragmentManager().findFragmentById(R.id.frameMain)).onRefresh();
        assertFalse(swipe.isRefreshing());
    }
}
