/*
 * Checks that each bottom tab of the main screen swaps in its own fragment and disables its own
 * button. It also checks that switching tabs does not leave extra timer threads running. The user
 * is signed in with a picture first, so the main screen opens on the nearby tab.
 */
package app.fenvetor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import app.fenvetor.Backend;
import app.fenvetor.R;
import app.fenvetor.fragments.FavoritesFragment;
import app.fenvetor.fragments.InboxFragment;
import app.fenvetor.fragments.NearFragment;
import app.fenvetor.fragments.WinksFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * Counts live threads whose names start with "Timer-", the default name java.util.Timer gives
     * its threads; the test uses this count as a measure of running polls.
     */
    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
    }

    @Test
    public void eachTabShowsItsFragmentAndAStoppedTabStopsPolling() throws Exception {
        String id = Backend.account("", "");
        Backend.picture(id);
        MainActivity main = Backend.signIn(id, MainActivity.class);
        assertEquals(NearFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.frameMain).getClass());
        assertFalse(main.findViewById(R.id.btnNearby).isEnabled());

        // The baseline is taken after sign-in, so polls started by the first screen are already
        // counted.
        long timers = timerThreads();
        // The two arrays are paired by index; the last tab returns to nearby, so the loop covers
        // leaving every other tab.
        int[] tabs = {R.id.btnFavorites, R.id.btnWinks, R.id.btnInbox, R.id.btnNearby};
        Class<?>[] shown = {FavoritesFragment.class, WinksFragment.class, InboxFragment.class, NearFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            Backend.tap(main, tabs[i]);
            assertEquals(shown[i], main.getSupportFragmentManager().findFragmentById(R.id.frameMain).getClass());
            assertFalse(main.findViewById(tabs[i]).isEnabled());
        }
        // Polling threads end asynchronously, so the count is awaited rather than asserted; after
        // the full round it must not be above the baseline.
        Backend.await(() -> timerThreads() <= timers);
    }
}
