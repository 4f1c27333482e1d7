/*
 * Checks that the splash screen sends a signed-out user to the login screen and a signed-in one to
 * the main screen. On the way it stores a token and passes the notification title along. The
 * routed helper builds the splash with a given intent and waits for it to start its next screen.
 * It asserts that the splash finishes and returns the intent it started.
 */
package app.fenvetor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import app.fenvetor.Backend;
import app.fenvetor.constants.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplaceScreenTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    private Intent routed(Intent start) throws Exception {
        SplaceScreen splash = Robolectric.buildActivity(SplaceScreen.class, start).setup().get();
        // The next screen starts asynchronously, so the helper waits until an intent is queued.
        Backend.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void routesBySignInAndStoresTheToken() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Without a stored sign-in flag, the route leads to the login screen.
        assertEquals(LoginScreen.class.getName(), routed(null).getComponent().getClassName());
        // After the first run, the stored token has 36 characters.
        assertEquals(36, context.getSharedPreferences(Constants.PREF, 0).getString(Constants.REGID, "").length());

        // With CHECKLOGIN set to "yes", the route leads to the main screen, and the "title" extra
        // from the start intent is carried over.
        context.getSharedPreferences(Constants.PREF, 0).edit().putString(Constants.CHECKLOGIN, "yes").apply();
        Intent main = routed(new Intent(context, SplaceScreen.class).putExtra("title", "New message"));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("New message", main.getStringExtra("title"));
    }
}
