package com.renratec.mobile.jamaattimes;

import static com.renratec.mobile.jamaattimes.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    private MapsActivity start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        giveLocation(31.5850, 74.3150);
        idleUntil(() -> snackbarText(activity) != null);
        return activity;
    }

    static GoogleMap mapOf(MapsActivity activity) throws Exception {
        Field field = MapsActivity.class.getDeclaredField("map");
        field.setAccessible(true);
        return (GoogleMap) field.get(activity);
    }

    static List<String> codes(GoogleMap map) {
        List<String> codes = new ArrayList<>();
        for (Marker marker : map.getMarkers()) codes.add(String.valueOf(marker.getTag()));
        return codes;
    }

    @Test
    public void nearbyMasjidsAreMarked() throws Exception {
        MapsActivity activity = start();
        GoogleMap map = mapOf(activity);
        assertEquals("3 Masjid(s) Found in your Area", snackbarText(activity));
        assertEquals(List.of("MJ001", "MJ002", "MJ003"), codes(map));
        assertEquals(1, map.getCircles().size());
        assertEquals(2000, map.getCircles().get(0).getRadius(), 0);
        assertEquals(31.5850, map.getCameraPosition().target.latitude, 1e-9);
    }
}
