/*
 * Checks that a signed-in screen reports presence to the server: online after sign-in, offline
 * when the shown screen pauses, and online again when it resumes.
 */
package app.fenvetor.activities;

import app.fenvetor.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @Test
    public void resumePostsOnlineAndPausePostsOffline() throws Exception {
        String id = Backend.account("", "");
        // With a picture, sign-in opens MainActivity instead of the profile screen.
        Backend.picture(id);
        Backend.signIn(id, MainActivity.class);
        Backend.await(() -> Backend.status(id).equals("online"));
        Backend.shown.pause();
        Backend.await(() -> Backend.status(id).equals("offline"));
        Backend.shown.resume();
        Backend.await(() -> Backend.status(id).equals("online"));
    }
}
