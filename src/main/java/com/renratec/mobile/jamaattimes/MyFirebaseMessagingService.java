/*
 * Reacts to every incoming cloud message by posting a fixed "update available" notification on the
 * "default2" channel, whatever the message carries. onMessageReceived posts first and only then
 * logs the sender and any data or notification payload, so the payload never changes what the user
 * sees. A refreshed registration token is only logged, not stored or sent anywhere.
 */
package com.renratec.mobile.jamaattimes;

import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static String logTag = "MyFirebaseMessagingService";

    private void showUpdateNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "default2");

        builder.setSmallIcon(R.drawable.ic_notification_white);
        builder.setAutoCancel(true);
        builder.setContentText("Masjid Nearby update is available");
        builder.setContentTitle("Update available for Masjid Nearby");
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // Dividing by 1000 turns milliseconds into seconds and the modulo keeps the value in int
        // range, so two messages arriving in the same second share an id and the second
        // notification replaces the first.
        long notificationId = new Date().getTime();
        notificationId = notificationId / 1000L % Integer.MAX_VALUE;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());

        notificationManager.notify((int) notificationId, builder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(logTag, "From: " + message.getFrom());

        showUpdateNotification();

        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
            Log.d(logTag, "Message data payload: " + message.getData());
        }

        // Check if message contains a notification payload.
        if (message.getNotification() != null) {
            Log.d(logTag, "Message Notification Body: " + message.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(logTag, "Refreshed token received");
    }
}
