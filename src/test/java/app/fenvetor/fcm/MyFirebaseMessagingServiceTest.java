/*
 * Feeds a data message with a title and text into the messaging service and checks the
 * notification it posts. The notification's title and text must match the message. Tapping it must
 * open the splash screen with the same title as an extra. The service is created through
 * Robolectric, and the notification is read back from the shadow notification manager.
 */
package app.fenvetor.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.fenvetor.activities.SplaceScreen;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void dataMessageBecomesANotificationThatOpensTheAppWithItsTitle() {
        // The service is built and created, but not started.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The message carries only data fields, with no notification payload.
        service.onMessageReceived(new RemoteMessage.Builder("x").addData("title", "New wink").addData("text", "Anna winked").build());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("New wink", shadowOf(notification).getContentTitle().toString());
        assertEquals("Anna winked", shadowOf(notification).getContentText().toString());
        // The pending intent's saved intent shows which screen a tap opens and with what extras.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplaceScreen.class.getName(), opens.getComponent().getClassName());
        assertEquals("New wink", opens.getStringExtra("title"));
    }
}
