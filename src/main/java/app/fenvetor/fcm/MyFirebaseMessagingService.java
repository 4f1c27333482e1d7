/*
 * Turns incoming Firebase data messages into a system notification. onMessageReceived passes the
 * payload's title and text entries to createNotification, which builds an intent that opens
 * SplaceScreen and posts the notification. On Android O and later the channel is registered on
 * every call before posting. Every notification uses the same id and request code, so a newer
 * message replaces the one shown before.
 */
package app.fenvetor.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.fenvetor.R;
import app.fenvetor.activities.SplaceScreen;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private Context mContext = MyFirebaseMessagingService.this;
    public static final String NOTIFICATION_CHANNEL_ID = "10001";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(" FirebaseService "," getData " + remoteMessage.getData());
        // Messages without a data payload are ignored here, and a missing title or text key yields
        // null for that argument.
        if (remoteMessage.getData().size() > 0) {
            createNotification(remoteMessage.getData().get("title"),
                    remoteMessage.getData().get("text"));
        }
    }

    public void createNotification(String title,String body){
        Intent i = new Intent(mContext, SplaceScreen.class);
        i.putExtra("title",title);
        // The new-task flag is needed because the activity is started from a service context
        // rather than from an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.fenvetor_logo);


        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification,
        // so its title extra is replaced by the latest one.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mContext);
        // With auto-cancel off, tapping the notification opens the screen but leaves the
        // notification in the shade.
        mBuilder.setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(false)
                .setLargeIcon(icon)
                .setSmallIcon(R.drawable.notification_fenvetor_logo)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setSound(defaultSoundUri,attributes);
            // The values alternate in milliseconds between waiting and vibrating, starting with a
            // 100 ms wait.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            // Creating a channel whose id already exists does not change its sound, lights or
            // vibration. Edits to these settings only reach devices where the channel does not
            // exist yet.
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(0,mBuilder.build());
    }

    @Override
    public void onNewToken(String s) {
        // Only passes the refreshed token to the superclass; this class neither stores nor
        // forwards it.
        super.onNewToken(s);
    }
}
