/*
 * Drives MapsActivity under Robolectric along its user paths: start-up, the permission and
 * location-services dialogs, nearby masjids as tagged markers, the details dialog with share and
 * subscribe, search, changing the area, refresh, the all-mosques view and the menu. Every test
 * begins from TestSupport.reset. Most launch through start, which grants the permission, gives one
 * location, waits for the first snackbar and keeps the activity and its map in the fields that the
 * helpers below read.
 */
package com.renratec.mobile.jamaattimes;

import static com.renratec.mobile.jamaattimes.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.renratec.mobile.jamaattimes.Subscriptions.SubscriptionsActivity;
import com.renratec.mobile.jamaattimes.database.DatabaseHelper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by start; map stays null in the tests that build the activity themselves.
     */
    private MapsActivity activity;
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * Must run before click, clickMenu or any use of map, because they read the fields it sets.
     */
    private void start() throws Exception {
        activity = startMaps();
        map = mapOf(activity, R.id.map);
    }

    /**
     * Casts without checking, so an id that names no TextView fails the test with an exception
     * instead of returning text.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Goes through the shadow, so the item is handled as if chosen without opening the options
     * menu.
     */
    private void clickMenu(int id) {
        shadowOf(activity).clickMenuItem(id);
    }

    @Test
    public void startShowsVersionChannelsAndCancelsNotifications() throws Exception {
        // A notification is posted before launch, so the empty list afterwards shows that starting
        // the activity cancelled it.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1, new Notification());
        start();
        assertEquals(R.style.AppTheme, (int) shadowOf(activity).callGetThemeResId());
        assertEquals(app.getString(R.string.version), activity.getSupportActionBar().getSubtitle());
        for (String channel : new String[]{"default", "default2", "default3"}) {
            assertNotNull(channel, manager.getNotificationChannel(channel));
        }
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void withoutPermissionAllowAsksTheSystemAndDenialFinishes() {
        // With no permission granted, setup alone shows the request dialog. Robolectric does not
        // answer the system request, so the denial is fed back by hand, and the request code
        // passed must be the one the activity checks for it to toast and finish.
        activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Location Request", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.onRequestPermissionsResult(10000, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Location Permission required for this app", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutPermissionCancelFinishes() {
        // The negative button on its own finishes the screen.
        activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationServicesOffShowsTheDialog() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are off while the permission is granted, so the services dialog appears
        // instead of the permission one. Positive opens location settings, and negative, pressed
        // afterwards on the same dialog, finishes.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.title_location_dialog), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nearbyMasjidsAreMarkedAndChangedOnesHighlighted() throws Exception {
        // A stored change for MJ002 makes its marker highlighted at start. MJ004 lies outside the
        // 2000 m circle around the location and gets no marker.
        DatabaseHelper.getInstance(app).insertChangedTimes("MJ002", List.of(0));
        start();
        assertEquals("3 Masjid(s) Found in your Area", snackbarText(activity));
        assertEquals(List.of("MJ001", "MJ002", "MJ003"), codes(map));
        assertEquals(2000, map.getCircles().get(0).getRadius(), 0);
        assertEquals(LAT, map.getCircles().get(0).getCenter().latitude, 0);
        assertEquals(LAT, map.getCameraPosition().target.latitude, 0);
        // the highlighted label carries the badge, so its icon is wider than the plain one of the same name
        Marker changed = marker(map, "MJ002");
        int highlighted = changed.getIcon().getBitmap().getWidth();
        // Opening the details consumes the stored change, so the marker is redrawn with the plain
        // label, narrower than the width measured before.
        openDetails(map, "MJ002");
        assertTrue(changed.getIcon().getBitmap().getWidth() < highlighted);
    }

    @Test
    public void noConnectionShowsTheSnackbar() throws Exception {
        // Before launch, the proxy points at a closed port, so the first masjid request fails and
        // the connectivity error replaces the count.
        offline();
        start();
        assertEquals(app.getString(R.string.error_internet_connectivity), snackbarText(activity));
    }

    @Test
    public void markerOpensTheDetails() throws Exception {
        start();
        Dialog dialog = openDetails(map, "MJ002");
        assertEquals("Masjid Wazir Khan, Lahore", text(dialog, R.id.textd2_masjid_name));
        assertEquals(List.of("5:25", "1:15", "4:30", "6:12", "7:40", "1:45", "7:30"), List.of(
                text(dialog, R.id.textd2_fajrtime), text(dialog, R.id.textd2_zuhrtime), text(dialog, R.id.textd2_asartime),
                text(dialog, R.id.textd2_maghribtime), text(dialog, R.id.textd2_ishatime),
                text(dialog, R.id.textd2_jummatime), text(dialog, R.id.textd2_eidtime)));
        // Eid stays visible for MJ002, unlike MJ001 in the next test.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_eid).getVisibility());
        assertEquals("Last Updated : 26/12", text(dialog, R.id.textd2_last_updated));
        float[] meters = new float[1];
        // The expected distance is recomputed with the same platform call and shown to two
        // decimals; for example 812.4 m divided by 1000 reads "0.81 Kilometers Away".
        Location.distanceBetween(LAT, LNG, 31.5830, 74.3237, meters);
        assertEquals(String.format("%.2f Kilometers Away", meters[0] / 1000), text(dialog, R.id.textd2_distance));
        assertEquals(app.getString(R.string.txt_subscribe), text(dialog, R.id.txt_subscribe));
        dialog.findViewById(R.id.btnd2_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void detailsHideEidAtZeroAndShowNewBadgesOnce() throws Exception {
        // Changed indexes 0 and 4 badge the Fajr and Isha labels, the same pair BackgroundTest
        // stores. Opening consumes them, so reopening shows no badge. The same Dialog object is
        // inspected both times, so the test relies on the activity reusing one details dialog.
        DatabaseHelper.getInstance(app).insertChangedTimes("MJ001", List.of(0, 4));
        start();
        Dialog dialog = openDetails(map, "MJ001");
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_eid).getVisibility());
        assertNotNull(((TextView) dialog.findViewById(R.id.txt_fajr_label)).getCompoundDrawables()[2]);
        assertNull(((TextView) dialog.findViewById(R.id.txt_asr_label)).getCompoundDrawables()[2]);
        assertNotNull(((TextView) dialog.findViewById(R.id.txt_isha_label)).getCompoundDrawables()[2]);
        assertFalse(DatabaseHelper.getInstance(app).hasTimeChanges("MJ001"));
        openDetails(map, "MJ001");
        assertNull(((TextView) dialog.findViewById(R.id.txt_fajr_label)).getCompoundDrawables()[2]);
    }

    @Test
    public void detailsErrorClosesTheDialog() throws Exception {
        start();
        // Going offline after the markers have loaded makes only the details request fail. The
        // dialog the tap opened is expected to close by itself and the error to show in a
        // snackbar.
        offline();
        map.tapMarker(marker(map, "MJ001"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        idleUntil(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.error_internet_connectivity), snackbarText(activity));
    }

    @Test
    public void shareSendsTheShownTimes() throws Exception {
        start();
        openDetails(map, "MJ002").findViewById(R.id.btnd2_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text sits in the chooser's EXTRA_INTENT; only its first lines are checked.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Masjid Wazir Khan, Lahore\nFajr: 5:25\nZuhr: 1:15\nAsar: 4:30"));
    }

    @Test
    public void subscribeStoresAndSchedulesThenUnsubscribes() throws Exception {
        // WorkManager is set up before start so the subscribe click can enqueue. The same button
        // toggles, so the second click unsubscribes and cancels the tagged work.
        setUpWorkManager();
        start();
        Dialog dialog = openDetails(map, "MJ002");
        dialog.findViewById(R.id.btn_subscribe).performClick();
        assertEquals("Subscribed", ShadowToast.getTextOfLatestToast());
        assertEquals("5:25", DatabaseHelper.getInstance(app).getSubscription("MJ002").getFajrTime());
        List<WorkInfo> work = WorkManager.getInstance().getWorkInfosByTag("MJ002").get();
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        dialog.findViewById(R.id.btn_subscribe).performClick();
        assertEquals("Unsubcribed", ShadowToast.getTextOfLatestToast());
        assertFalse(DatabaseHelper.getInstance(app).isSubscribed("MJ002"));
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance().getWorkInfosByTag("MJ002").get().get(0).getState());
    }

    @Test
    public void searchSuggestsAndOpensTheChosenMasjid() throws Exception {
        start();
        // searchView is read by reflection, so renaming that field in the activity breaks the
        // test.
        SearchView searchView = field(activity, "searchView");
        searchView.setQuery("wazir", false);
        // Waits until the suggestion cursor has filled from the server. The item click is then
        // invoked straight on the text view's listener for row 0, which should set the query to
        // the masjid name and open its details.
        idleUntil(() -> searchView.getSuggestionsAdapter().getCursor() != null);
        AutoCompleteTextView input = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Masjid Wazir Khan, Lahore", searchView.getQuery().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        idleUntil(() -> text(dialog, R.id.textd2_masjid_name).length() > 0);
        assertEquals("Masjid Wazir Khan, Lahore", text(dialog, R.id.textd2_masjid_name));
        // a masjid outside the area has no known distance
        searchView.setQuery("MJ004", true);
        // A code submitted with true loads that masjid into the dialog that is already open, which
        // the waits keep polling.
        idleUntil(() -> text(dialog, R.id.textd2_masjid_name).startsWith("Faisal"));
        assertEquals(View.GONE, dialog.findViewById(R.id.textd2_distance).getVisibility());
        // a code the server doesn't know shows no times rather than the last masjid's
        searchView.setQuery("MJ999", true);
        idleUntil(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
        assertEquals("No Masjid found", snackbarText(activity));
    }

    @Test
    public void searchWithoutCodeOrConnectionOpensNoDetails() throws Exception {
        start();
        SearchView searchView = field(activity, "searchView");
        // A submitted name that is not a code gives an error dialog instead of details, and its
        // positive button empties the query. Clearing the active network is a device-level
        // no-network state, unlike the closed port set by offline. The error dialog staying the
        // latest shows that no details dialog opened.
        searchView.setQuery("Badshahi", true);
        MaterialDialog error = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Masjid found", error.getContentView().getText().toString());
        error.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("", searchView.getQuery().toString());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        searchView.setQuery("MJ001", true);
        idleUntil(() -> app.getString(R.string.error_internet_connectivity).equals(snackbarText(activity)));
        assertSame(error, ShadowDialog.getLatestDialog());
        assertEquals(app.getString(R.string.error_internet_connectivity), snackbarText(activity));
    }

    @Test
    public void changeLocationLoadsAroundTheMapCentreAndMyLocationReloads() throws Exception {
        start();
        // Change location clears the markers and shows the centre pin. Done searches around the
        // camera target, moved here to MJ004's area. The my-location button then reloads around
        // the original location, and a tap on the location dot reloads around the tapped position.
        click(R.id.btn_change_location);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_done).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_location_pin).getVisibility());
        assertTrue(map.getMarkers().isEmpty());
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(33.7290, 73.0370), 14));
        click(R.id.btn_done);
        idleUntil(() -> !map.getMarkers().isEmpty());
        assertEquals(List.of("MJ004"), codes(map));
        assertEquals("1 Masjid(s) Found in your Area", snackbarText(activity));
        assertEquals(33.7290, map.getCircles().get(0).getCenter().latitude, 0);
        map.tapMyLocationButton();
        idleUntil(() -> map.getMarkers().size() == 3);
        assertEquals(List.of("MJ001", "MJ002", "MJ003"), codes(map));
        Location dot = new Location(LocationManager.GPS_PROVIDER);
        dot.setLatitude(33.7290);
        dot.setLongitude(73.0370);
        map.tapMyLocation(dot);
        idleUntil(() -> map.getMarkers().size() == 1);
        assertEquals(List.of("MJ004"), codes(map));
    }

    @Test
    public void refreshSpinsUntilTheMasjidsArrive() throws Exception {
        start();
        // refreshMenuItem is read by reflection. While loading, its action view is set and the
        // markers are cleared; the view returns to null once the masjids arrive.
        MenuItem refresh = field(activity, "refreshMenuItem");
        clickMenu(R.id.action_refresh);
        assertNotNull(refresh.getActionView());
        assertTrue(map.getMarkers().isEmpty());
        idleUntil(() -> refresh.getActionView() == null);
        assertNull(refresh.getActionView());
        assertEquals(List.of("MJ001", "MJ002", "MJ003"), codes(map));
    }

    @Test
    public void allMosquesThenGoBack() throws Exception {
        start();
        // The all-mosques view shows every masjid, with a count that lacks the area wording, and
        // centres on a fixed latitude. Go back restores the three nearby markers and hides itself.
        clickMenu(R.id.action_all_mosques);
        idleUntil(() -> map.getMarkers().size() == 4);
        assertEquals(List.of("MJ001", "MJ002", "MJ003", "MJ004"), codes(map));
        assertEquals("4 Masjid(s) Found", snackbarText(activity));
        assertEquals(30.3753, map.getCameraPosition().target.latitude, 0);
        click(R.id.btn_go_back);
        idleUntil(() -> map.getMarkers().size() == 3);
        assertEquals(List.of("MJ001", "MJ002", "MJ003"), codes(map));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_go_back).getVisibility());
    }

    @Test
    public void menuOpensSubscriptionsAndAboutUs() throws Exception {
        start();
        // getNextStartedActivity consumes each intent it returns, so each assertion sees only the
        // activity started by the click just before it.
        clickMenu(R.id.action_subscriptions);
        assertEquals(SubscriptionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        clickMenu(R.id.action_population);
        assertEquals(PopulationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        clickMenu(R.id.action_aboutus);
        assertEquals(AboutUsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
