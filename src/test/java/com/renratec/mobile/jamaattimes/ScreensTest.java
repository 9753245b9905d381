/*
 * Covers the screens other than the main map: the subscriptions list, about us, privacy policy and
 * the all-mosques map. Tests seed state directly through DatabaseHelper and WorkManager instead of
 * through the map screen. They then check the views, the started intents and the stored state
 * after each tap.
 */
package com.renratec.mobile.jamaattimes;

import static com.renratec.mobile.jamaattimes.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.renratec.mobile.jamaattimes.Subscriptions.SubscriptionsActivity;
import com.renratec.mobile.jamaattimes.database.DatabaseHelper;
import com.renratec.mobile.jamaattimes.model.MasjidTimes;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * Gives the list a row and a six-hourly job tagged with the same code, so a delete can be
     * checked against both. WorkManager must be set up first, as the calling test does, or
     * getInstance has no instance to return.
     */
    private void subscribe(String code, String name) {
        MasjidTimes times = new MasjidTimes();
        times.setMasjidCode(code);
        times.setMasjidName(name);
        times.setFajrTime("5:30");
        times.setZuhrTime("1:30");
        times.setAsrTime("4:45");
        times.setIshaTime("7:45");
        DatabaseHelper.getInstance(app).saveSubscription(times);
        WorkManager.getInstance().enqueue(new PeriodicWorkRequest.Builder(JamaatTimeCheckWorker.class, 6, TimeUnit.HOURS)
                .addTag(code).build());
    }

    @Test
    public void subscriptionsListDeletesTheRowAndItsWork() throws Exception {
        setUpWorkManager();
        // the same jamaat times at both masjids: the delete must still take the tapped row
        subscribe("MJ001", "Badshahi Masjid, Lahore");
        subscribe("MJ005", "Masjid Noor, Lahore");
        SubscriptionsActivity activity = Robolectric.buildActivity(SubscriptionsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_subscriptions);
        // Position 1 is MJ005, the second one saved, so the test expects rows in save order.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_del_subscription).performClick();
        // Idling lets the posted removal reach the adapter before the rows are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Badshahi Masjid, Lahore",
                ((TextView) row.findViewById(R.id.txt_masjid_name_subscriptions)).getText().toString());
        assertTrue(DatabaseHelper.getInstance(app).isSubscribed("MJ001"));
        assertFalse(DatabaseHelper.getInstance(app).isSubscribed("MJ005"));
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance().getWorkInfosByTag("MJ001").get().get(0).getState());
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance().getWorkInfosByTag("MJ005").get().get(0).getState());
        activity.findViewById(R.id.ibtn_back_subscriptions).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void subscriptionsWithNoneStoredShowTheErrorText() {
        // With nothing stored, getSubscriptions returns null, as DatabaseHelperTest shows. The
        // screen is expected to show its error text instead of the list.
        SubscriptionsActivity activity = Robolectric.buildActivity(SubscriptionsActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_error_subscriptions).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_subscriptions).getVisibility());
    }

    @Test
    public void aboutUsOpensThePolicyAndFacebook() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        ActionBar bar = activity.getSupportActionBar();
        assertEquals("AboutUs", bar.getTitle());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Each tap starts one activity that is read back in turn. The page button opens a VIEW
        // intent on the configured link string, and home finishes the screen.
        activity.findViewById(R.id.txt_privacy_policy).performClick();
        assertEquals(PrivacyPolicy.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btnFb).performClick();
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(app.getString(R.string.facebook_page_link), facebook.getDataString());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyPolicyShowsItsText() {
        PrivacyPolicy activity = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        // The policy text is found by position, as the first child of the first content child, so
        // a layout change breaks this lookup.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        TextView policy = (TextView) scroll.getChildAt(0);
        assertEquals(app.getString(R.string.privacy_policy_text), policy.getText().toString());
    }

    @Test
    public void allMosquesScreenMarksEveryMasjidWithCoordinates() throws Exception {
        // Only create has run here, so the taps reach the buttons before the map is ready. The
        // rest of the lifecycle is then driven by hand.
        ActivityController<PopulationActivity> controller = Robolectric.buildActivity(PopulationActivity.class).create();
        // the buttons do nothing before the map is ready
        controller.get().findViewById(R.id.fab_refresh).performClick();
        controller.get().findViewById(R.id.fab_my_loc).performClick();
        PopulationActivity activity = controller.start().postCreate(null).resume().visible().get();
        assertEquals("All Mosques", activity.getSupportActionBar().getTitle());
        GoogleMap map = mapOf(activity, R.id.map_population);
        idleUntil(() -> snackbarText(activity) != null);
        assertEquals("Total Masjid: 4", snackbarText(activity));
        assertEquals(List.of("MJ001", "MJ002", "MJ003", "MJ004"), codes(map));
        assertEquals(30.3753, map.getCameraPosition().target.latitude, 0);
        // The camera is moved away first so that the my-location button's return to the same fixed
        // latitude can be observed.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 1));
        activity.findViewById(R.id.fab_my_loc).performClick();
        assertEquals(30.3753, map.getCameraPosition().target.latitude, 0);
        // Refresh clears the markers at once and reloads all four asynchronously, so the wait
        // below is needed.
        activity.findViewById(R.id.fab_refresh).performClick();
        assertTrue(map.getMarkers().isEmpty());
        idleUntil(() -> !map.getMarkers().isEmpty());
        assertEquals(List.of("MJ001", "MJ002", "MJ003", "MJ004"), codes(map));
        // up is handled by navigating to the manifest's parent (the host does not carry out the navigation itself)
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(MapsActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }
}
