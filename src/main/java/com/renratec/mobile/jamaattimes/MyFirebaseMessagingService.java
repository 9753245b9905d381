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

        builder.c(R.drawable.ic_notification_white);
        builder.c(true);
        builder.c("Masjid Nearby update is available");
        builder.b("Update available for Masjid Nearby");
        builder.b(NotificationCompat.PRIORITY_HIGH);

        long notificationId = new Date().getTime();
        notificationId = notificationId / 1000L % 2147483647L;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());

        notificationManager.notify((int) notificationId, builder.a());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(logTag, "From: " + message.c());

        showUpdateNotification();

        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
            Log.d(logTag, "Message data payload: " + message.getData());
        }

        // Check if message contains a notification payload.
        if (message.getNotification() != null) {
            Log.d(logTag, "Message Notification Body: " + message.getNotification().a());
        }
    }

    @Override
    public void b(String token) {
        Log.d(logTag, "Refreshed token received");
    }
}
