package com.renratec.mobile.jamaattimes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerInitializer;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.renratec.mobile.jamaattimes.database.DatabaseHelper;
import com.renratec.mobile.jamaattimes.network.VolleySingleton;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.MasjidApiServer;

/** Starts the stub API server once, points the proxy setting at it and resets the app's singletons. */
final class TestSupport {
    /** The device's fix in Lahore, within 2 km of MJ001 to MJ003. */
    static final double LAT = 31.5850, LNG = 74.3150;
    static final Path DATA = Path.of("target/test-masjids.txt");
    private static MasjidApiServer server;

    private TestSupport() {
    }

    /** Fresh sample data, the server reachable, no singleton left from an earlier test. */
    static void reset() throws Exception {
        Files.copy(Path.of("stubs/host/masjids.txt"), DATA, StandardCopyOption.REPLACE_EXISTING);
        if (server == null) {
            server = MasjidApiServer.start(0, DATA);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        clearStatic(DatabaseHelper.class, "mInstance");
        clearStatic(VolleySingleton.class, "instance");
    }

    /** The API can't be reached: the proxy setting points at a closed port. */
    static void offline() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
    }

    /** Replaces one field (as the data file's header numbers them from 0) of a masjid's line. */
    static void setField(String code, int column, String value) throws IOException {
        StringBuilder out = new StringBuilder();
        for (String line : Files.readAllLines(DATA)) {
            String[] fields = line.split("\\|", -1);
            if (fields[0].equals(code)) {
                fields[column] = value;
                line = String.join("|", fields);
            }
            out.append(line).append('\n');
        }
        Files.writeString(DATA, out);
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** WorkManager as Android sets it up at start, a fresh one in each test. */
    static void setUpWorkManager() {
        Context context = RuntimeEnvironment.getApplication();
        if (WorkManagerImpl.getInstance() == null) {
            Robolectric.setupContentProvider(WorkManagerInitializer.class, "com.renratec.mobile.jamaattimes.workmanager-init");
        } else {
            Configuration configuration = new Configuration.Builder().build();
            WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
                    new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void giveLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    /** Launches the map screen with the location permission and one fix in Lahore; waits for the masjids. */
    static MapsActivity startMaps() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        giveLocation(LAT, LNG);
        idleUntil(() -> snackbarText(activity) != null);
        return activity;
    }

    /** Taps the masjid's marker and waits for the details dialog to show its times. */
    static Dialog openDetails(GoogleMap map, String code) throws InterruptedException {
        map.tapMarker(marker(map, code));
        Dialog dialog = ShadowDialog.getLatestDialog();
        idleUntil(() -> dialog.findViewById(R.id.dialog2_content).getVisibility() == View.VISIBLE);
        return dialog;
    }

    /** The map that the activity's map fragment hands out. */
    static GoogleMap mapOf(FragmentActivity activity, int fragmentId) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(fragmentId)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The codes that tag the markers on the map, in the order they were added. */
    static List<String> codes(GoogleMap map) {
        List<String> codes = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.getTag() != null) codes.add((String) marker.getTag());
        }
        return codes;
    }

    static Marker marker(GoogleMap map, String code) {
        for (Marker marker : map.getMarkers()) {
            if (code.equals(marker.getTag())) return marker;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(target);
    }

    /** The text of the snackbar last shown in the activity, or null. */
    static String snackbarText(Activity activity) {
        TextView found = find(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text);
        return found == null ? null : found.getText().toString();
    }

    private static TextView find(View view, int id) {
        TextView found = view.getId() == id && view instanceof TextView ? (TextView) view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView child = find(((ViewGroup) view).getChildAt(i), id);
                found = child != null ? child : found;
            }
        }
        return found;
    }
}
