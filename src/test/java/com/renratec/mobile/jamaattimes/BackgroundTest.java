/*
 * Exercises what happens after a subscription. The setup subscribes to MJ001 through the map
 * screen's details dialog, which tags a WorkManager job with the code. Each check test edits the
 * served data, runs that job by its id, then reads the database and the posted notifications. The
 * last test drives the push-message service directly.
 */
package com.renratec.mobile.jamaattimes;

import static com.renratec.mobile.jamaattimes.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.messaging.RemoteMessage;
import com.renratec.mobile.jamaattimes.database.DatabaseHelper;
import com.renratec.mobile.jamaattimes.model.MasjidTimes;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private DatabaseHelper db;
    private String workId;

    /**
     * WorkManager is set up before the activity starts so that the subscribe click can enqueue.
     * The job's id is kept so that runCheck starts exactly that job.
     */
    @Before
    public void subscribeThroughTheApp() throws Exception {
        reset();
        setUpWorkManager();
        db = DatabaseHelper.getInstance(app);
        MapsActivity activity = startMaps();
        android.app.Dialog dialog = openDetails(mapOf(activity, R.id.map), "MJ001");
        dialog.findViewById(R.id.btn_subscribe).performClick();
        workId = WorkManagerImpl.getInstance().getWorkInfosByTag("MJ001").get().get(0).getId().toString();
    }

    /**
     * Starts the job outside its schedule, then waits until a notification is posted or about 3
     * seconds pass. A test that expects no notification therefore always waits out the deadline.
     */
    private void runCheck() throws Exception {
        WorkManagerImpl.getInstance().startWork(workId);
        long end = System.currentTimeMillis() + 3000;
        idleUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty() || System.currentTimeMillis() > end);
    }

    @Test
    public void changedTimesAreStoredAndNotified() throws Exception {
        // Two fields of MJ001's served line are changed. The check is expected to store indexes 0
        // and 4, update the stored Fajr to 5:45, and list both changes with old and new values in
        // one notification that leaves out the unchanged Asr.
        setField("MJ001", 4, "000545");
        setField("MJ001", 8, "000800");
        runCheck();
        assertEquals(List.of(0, 4), db.getChangedTimes("MJ001"));
        assertEquals("5:45", db.getSubscription("MJ001").getFajrTime());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Jamaat Time(s) changed", notification.extras.getString(Notification.EXTRA_TITLE));
        String text = notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
        assertTrue(text, text.contains("Fajr = 5:30->5:45") && text.contains("Isha = 7:45->8:00") && !text.contains("Asr"));
    }

    @Test
    public void unchangedTimesLeaveNothing() throws Exception {
        runCheck();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertNull(db.getChangedTimes("MJ001"));
        // times with none set compare unequal to the stored ones, without throwing
        assertFalse(new MasjidTimes().equals(db.getSubscription("MJ001")));
    }

    @Test
    public void zuhrAloneUpdatesTheSubscriptionWithoutAnIndex() throws Exception {
        setField("MJ001", 5, "000145");
        runCheck();
        assertEquals("1:45", db.getSubscription("MJ001").getZuhrTime());
        assertNull(db.getChangedTimes("MJ001"));
    }

    @Test
    public void pushMessagePostsTheUpdateNotification() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle data = new Bundle();
        data.putString("from", "sender");
        service.onMessageReceived(new RemoteMessage(data));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("default2", notification.getChannelId());
        assertTrue(notification.extras.getString(Notification.EXTRA_TITLE).startsWith("Update available"));
        service.onNewToken("token");
        assertEquals("Refreshed token received", ShadowLog.getLogsForTag("MyFirebaseMessagingService").get(1).msg);
    }
}
