/*
 * Launches the app from its manifest launcher under Robolectric and prints what a user first sees:
 * the action bar title and subtitle, the snackbar text and the masjid codes on the map markers. It
 * asserts nothing, so it reports rather than checks.
 */
package com.renratec.mobile.jamaattimes;

import static com.renratec.mobile.jamaattimes.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): Robolectric as the host runs the manifest's launcher activity against the stub
 * API server, with the location permission granted and one location fix near the sample masjids.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        reset();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the package's launch intent instead of being named, so
        // the run follows whichever activity the manifest marks as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        GoogleMap map = mapOf(activity, R.id.map);
        // The location is simulated only after setup, once the activity is running. idleUntil then
        // polls the main looper until a snackbar appears, because the network answer arrives on
        // another thread.
        giveLocation(LAT, LNG);
        idleUntil(() -> snackbarText(activity) != null);
        System.out.println("Title:    " + activity.getSupportActionBar().getTitle());
        System.out.println("Subtitle: " + activity.getSupportActionBar().getSubtitle());
        System.out.println("Snackbar: " + snackbarText(activity));
        System.out.println("Markers:  " + codes(map));
    }
}
