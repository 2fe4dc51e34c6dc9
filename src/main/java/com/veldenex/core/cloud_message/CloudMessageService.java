/*
 * Shows a system notification for each incoming cloud message. onMessageReceived takes the "type"
 * and "data" entries from the message's data map and the title and body from its notification
 * block, which are null when the message has none. It then uses the platform builder with channel
 * "VeldeNex" on API 26 and up, or the compat builder below that. Tapping the notification opens
 * MainActivity with type and data attached as extras.
 */
package com.veldenex.core.cloud_message;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.veldenex.activities.main.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.underline.booktracker.R;

import java.util.Map;

public class CloudMessageService extends FirebaseMessagingService {

    /**
     * Opens MainActivity with no deep-link path, so the type and data extras carry the routing
     * instead. A distinct request code keeps messages from sharing one PendingIntent, since extras
     * alone do not make intents differ for PendingIntent matching.
     */
    private PendingIntent createContentIntent(int requestCode, String type, String data) {
        Intent notificationIntent = MainActivity.createIntent(this, null,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("type", type);
        notificationIntent.putExtra("data", data);
        return PendingIntent.getActivity(this, requestCode,
                notificationIntent, 0);
    }

    /**
     * Below API 26, sound and vibration are set on the notification itself, and the compat builder
     * is created without a channel.
     */
    private void showCompatNotification(int requestCode, String title, String body, String type, String data, int icon) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setContentIntent(createContentIntent(requestCode, type, data))
                        .setSmallIcon(icon)
                        .setColor(getResources().getColor(R.color.cloud_messaging_default_color))
                        .setContentTitle(title)
                        .setContentText(body)
                        .setSound(soundUri)
                        .setVibrate(new long[]{1000, 1000})
                        .setAutoCancel(true);

        NotificationManagerCompat.from(this).notify(requestCode, mBuilder.build());
    }

    /**
     * API 26 and up posts on channel "VeldeNex". Vibration waits 1000 ms, then runs for 1000 ms.
     */
    @TargetApi(26)
    private void showNotification(int requestCode, String title, String body, String type, String data, int icon) {
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification.Builder mBuilder =
                new Notification.Builder(this, "VeldeNex")
                        .setContentIntent(createContentIntent(requestCode, type, data))
                        .setSmallIcon(icon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setColor(getResources().getColor(R.color.cloud_messaging_default_color))
                        .setSound(soundUri)
                        .setVibrate(new long[]{1000, 1000})
                        .setAutoCancel(true);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(requestCode, mBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Log.v("CloudMessageService", "onMessageReceived");

        // Keys absent from the data map give a null type or data, which are passed on as null
        // extras.
        Map<String, String> data = message.getData();

        String type = data.get("type");
        String typeData = data.get("data");

        // The message's hashCode serves as both the notification id and the PendingIntent request
        // code, so each message gets its own entry unless two hashes match.
        int id = message.hashCode();
        RemoteMessage.Notification payload = message.getNotification();
        String title = payload != null ? payload.getTitle() : null;
        String body = payload != null ? payload.getBody() : null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showNotification(id, title, body, type, typeData, R.drawable.notification_icon);
        } else {
            showCompatNotification(id, title, body, type, typeData, R.drawable.notification_icon);
        }
    }
}
