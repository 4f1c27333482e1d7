package app.fenvetor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.fenvetor.activities.SplaceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (mvn test -Dtest=Launch): starts the backend stand-in, launches
 * SplaceScreen under Robolectric, runs its main looper until it has routed, shows the screen it
 * routed to and prints that screen's name.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Backend.start();
        System.out.println("Backend stand-in at " + Backend.url());
        SplaceScreen splash = Robolectric.buildActivity(SplaceScreen.class).setup().get();
        Backend.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("Showing: " + shown.getClass().getSimpleName());
    }
}
