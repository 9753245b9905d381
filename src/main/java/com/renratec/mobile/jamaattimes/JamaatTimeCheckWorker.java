/*
 * Checks one subscribed masjid's jamaat times against a web API in the background and alerts the
 * user when they have moved. doWork takes the masjid code from the work tags and calls
 * checkJamaatTimes, which queues a Volley GET and blocks on a latch until the success or error
 * callback runs. On success the first JSON record is parsed into a MasjidTimes and compared with
 * the stored subscription. If they differ, the changed slots are recorded, the stored subscription
 * is replaced and a notification lists the Fajr, Asr and Isha changes. A network error makes
 * WorkManager retry the work.
 */
package com.renratec.mobile.jamaattimes;

import android.content.Context;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import com.renratec.mobile.jamaattimes.database.DatabaseHelper;
import com.renratec.mobile.jamaattimes.model.MasjidTimes;
import com.renratec.mobile.jamaattimes.network.VolleySingleton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JamaatTimeCheckWorker extends Worker {

    public JamaatTimeCheckWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    /**
     * Only element 0 of the array is read; an empty array makes getJSONObject throw a
     * JSONException, which the calling callback catches.
     */
    private MasjidTimes parseJamaatTimes(JSONArray jsonArray, String masjidCode) throws JSONException {
        JSONObject data = jsonArray.getJSONObject(0);

        String fajrTime = data.getString("Fajr");
        String zohrTime = data.getString("Zohr");
        String asrTime = data.getString("Asr");
        String maghribTime = data.getString("Maghrib");
        String ishaTime = data.getString("Isha");
        String jummaTime = data.getString("Jumma_1");

        String date = data.getString("Date");

        // Keep the hour digit and the minutes of each time
        String fFajrTime = fajrTime.substring(3, 4) + ":" + fajrTime.substring(4,6);
        String fZohrTime = zohrTime.substring(3, 4) + ":" + zohrTime.substring(4,6);
        String fAsrTime = asrTime.substring(3, 4) + ":" + asrTime.substring(4,6);
        String fMaghribTime = maghribTime.substring(3, 4) + ":" + maghribTime.substring(4,6);
        String fIshaTime = ishaTime.substring(3, 4) + ":" + ishaTime.substring(4, 6);
        String fJummaTime = jummaTime.substring(3, 4) + ":" + jummaTime.substring(4,6);

        String masjidName = data.getString("Masjid_Name");

        MasjidTimes downLoadedJamaatTimes = new MasjidTimes();
        downLoadedJamaatTimes.setMasjidCode(masjidCode);
        downLoadedJamaatTimes.setMasjidName(masjidName);
        downLoadedJamaatTimes.setLastUpdated(date);

        downLoadedJamaatTimes.setFajrTime(fFajrTime);
        downLoadedJamaatTimes.setZuhrTime(fZohrTime);
        downLoadedJamaatTimes.setAsrTime(fAsrTime);
        downLoadedJamaatTimes.setMaghribTime(fMaghribTime);
        downLoadedJamaatTimes.setIshaTime(fIshaTime);
        downLoadedJamaatTimes.setJummaTime(fJummaTime);
        return downLoadedJamaatTimes;
    }

    /**
     * Compares only Fajr, Asr and Isha, ignoring case. Each difference adds a line such as "Fajr =
     * 5:30->5:45 | " followed by the platform line separator, and when none of the three differ
     * only the header line is returned.
     */
    private String buildChangeMessage(MasjidTimes localTimes, MasjidTimes serverTimes) {
        StringBuilder builder = new StringBuilder();
        builder.append("Jamaat Times Changed: ").append("\n");

        if (!localTimes.getFajrTime().equalsIgnoreCase(serverTimes.getFajrTime())) {
            builder.append("Fajr = ").append(localTimes.getFajrTime())
                    .append("->").append(serverTimes.getFajrTime())
                    .append(" | ").append(System.getProperty("line.separator"));
        }

        if (!localTimes.getAsrTime().equalsIgnoreCase(serverTimes.getAsrTime())) {
            builder.append("Asr = ").append(localTimes.getAsrTime())
                    .append("->").append(serverTimes.getAsrTime())
                    .append(" | ").append(System.getProperty("line.separator"));
        }

        if (!localTimes.getIshaTime().equalsIgnoreCase(serverTimes.getIshaTime())) {
            builder.append("Isha = ").append(localTimes.getIshaTime())
                    .append("->").append(serverTimes.getIshaTime())
                    .append(" | ").append(System.getProperty("line.separator"));
        }

        return builder.toString();
    }

    private void showNotification(MasjidTimes times, String textBody) {
        // Posts on the "default" channel id, which on Android 8 and later must already exist as a
        // channel for the notification to appear.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "default");

        builder.setSmallIcon(R.drawable.ic_notification_white);
        builder.setAutoCancel(true);
        builder.setContentText("Jamaat time changed for a Masjid you subscribed");
        builder.setContentTitle("Jamaat Time(s) changed");
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
        textStyle.setBigContentTitle(times.getMasjidName());
        textStyle.bigText(textBody);
        builder.setStyle(textStyle);

        // Wall-clock milliseconds taken modulo Integer.MAX_VALUE fit the int range, so the cast
        // cannot wrap negative, and notifications posted at different milliseconds get distinct
        // ids rather than replacing each other.
        long notificationId = new Date().getTime();
        notificationId = notificationId % Integer.MAX_VALUE;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());

        notificationManager.notify((int) notificationId, builder.build());
    }

    /** Returns once the server has answered; false when it could not be reached. */
    private boolean checkJamaatTimes(String masjidCode) throws InterruptedException {
        // The latch lets the worker thread wait for Volley's asynchronous callbacks. Each callback
        // counts it down once, the success path through finally, so a JSONException still releases
        // it.
        CountDownLatch answered = new CountDownLatch(1);
        // This is a one-element array because a lambda can only capture effectively final locals,
        // yet the error callback must change the outcome. A parse failure leaves it true, so that
        // work counts as done rather than retried.
        boolean[] reached = {true};
        String url = "http://prayer-times.example/locmap/public/api/map/YOUR_API_KEY/" + masjidCode;

        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            try {
                MasjidTimes downloadedJamaatTimes = parseJamaatTimes(new JSONArray(response), masjidCode);
                MasjidTimes prvCheckedjamaatTimes = DatabaseHelper.getInstance(getApplicationContext())
                        .getSubscription(masjidCode);
                // Nothing is compared or stored when the masjid has no saved subscription.
                if (prvCheckedjamaatTimes != null && downloadedJamaatTimes != null) {
                    Log.d("JamaatTimeCheckWorker", "both local and downloaded jamaat times are not null now comparing");
                    if (!downloadedJamaatTimes.equals(prvCheckedjamaatTimes)) {

                        // Changed slot indexes are stored before the subscription is overwritten.
                        // The message below still uses the old times from the in-memory
                        // prvCheckedjamaatTimes, not from the database.
                        DatabaseHelper.getInstance(getApplicationContext()).insertChangedTimes(downloadedJamaatTimes.getMasjidCode(),
                                findChangedIndexes(prvCheckedjamaatTimes, downloadedJamaatTimes));

                        DatabaseHelper.getInstance(getApplicationContext()).updateSubscription(downloadedJamaatTimes);

                        Log.d("JamaatTimeCheckWorker", "Jamaat Times changed ...... now parsing data and showing notification");

                        String textBody = buildChangeMessage(prvCheckedjamaatTimes, downloadedJamaatTimes);

                        Log.d("JamaatTimeCheckWorker", "Notification Text: " + textBody);
                        showNotification(downloadedJamaatTimes, textBody);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                answered.countDown();
            }
        }, error -> {
            Log.d("JamaatTimeCheckWorker", "check failed: " + error);
            reached[0] = false;
            answered.countDown();
        });

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
        answered.await();
        return reached[0];
    }

    /**
     * Indexes follow the slot order Fajr 0, Asr 2, Isha 4. Only these three are compared, so a
     * Fajr and Isha change yields [0, 4].
     */
    private List<Integer> findChangedIndexes(MasjidTimes localTimes, MasjidTimes serverTimes) {
        List<Integer> changedTimesIndexes = new ArrayList<Integer>();
        if (!localTimes.getFajrTime().equalsIgnoreCase(serverTimes.getFajrTime())) changedTimesIndexes.add(0);
        if (!localTimes.getAsrTime().equalsIgnoreCase(serverTimes.getAsrTime())) changedTimesIndexes.add(2);
        if (!localTimes.getIshaTime().equalsIgnoreCase(serverTimes.getIshaTime())) changedTimesIndexes.add(4);
        return changedTimesIndexes;
    }

    @Override
    public ListenableWorker.Result doWork() {
        String masjidCode = null;

        // The last tag starting with MJ wins; if none matches, masjidCode stays null.
        for (String tag : getTags()) {
            if (tag.startsWith("MJ")) {
                masjidCode = tag;
            }
        }

        Log.d("JamaatTimeCheckWorker", "doWork() invoked... " + masjidCode);
        try {
            // Success once the server answered, even if nothing changed; retry on a network error
            // or when the wait is interrupted.
            return checkJamaatTimes(masjidCode) ? ListenableWorker.Result.success() : ListenableWorker.Result.retry();
        } catch (InterruptedException e) {
            return ListenableWorker.Result.retry();
        }
    }
}
