/*
 * Shows nearby masjids on a Google map around the device's location or a point the user picks, and
 * opens a dialog with a chosen masjid's jamaat times that can be shared or subscribed to. Location
 * fixes, the My Location dot and button, the refresh and all-masjids menu items and the
 * change-location buttons each start a reload by calling loadNearbyMasjids or loadAllMasjids.
 * Those methods fetch the masjid list, compute distances from the search center and add labelled
 * markers. Tapping a marker or submitting a search fills the shared dialog views through
 * showMasjidDetails or loadMasjidTimes, and the subscribe button reads those same views back. The
 * fields userLatitude/userLongitude, distances, markers and selectedMasjidCode carry state between
 * these paths, so a load has to finish before the dialog or the subscribe button can use its
 * results.
 */
package com.renratec.mobile.jamaattimes;

import android.Manifest.permission;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.maps.android.ui.IconGenerator;
import com.renratec.mobile.jamaattimes.Subscriptions.SubscriptionsActivity;
import com.renratec.mobile.jamaattimes.database.DatabaseHelper;
import com.renratec.mobile.jamaattimes.model.MasjidSuggestion;
import com.renratec.mobile.jamaattimes.model.MasjidTimes;
import com.renratec.mobile.jamaattimes.network.NetworkHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen; it receives the map-ready and marker-tap callbacks of the Maps SDK itself.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    private static final String TAG = "MapsActivity";

    /**
     * Center of the current 2000 m search, in degrees, together with userLatitude. It is set from
     * a location fix, from the tapped location dot, or from the camera target when the user
     * finishes picking a point by hand.
     */
    private double userLongitude;
    private double userLatitude;
    private Animation refreshAnimation;

    /**
     * Maps a masjid code to its distance in meters from the search center, for masjids within 2000
     * m. loadNearbyMasjids clears it before refilling; loadAllMasjids adds to it without clearing.
     * The dialog reads it to show the distance line and hides that line for codes not present.
     */
    private HashMap<String, Double> distances;
    private Button changeLocationButton;
    private Button doneButton;
    private SimpleCursorAdapter suggestionsAdapter;
    private TextView lastUpdatedText;
    private TextView masjidNameText;
    private TextView distanceText;
    private TextView jummaText;
    private TextView ishaText;
    private TextView maghribText;
    private TextView asrText;
    private TextView zuhrText;
    private TextView fajrText;
    /**
     * Markers inside the search radius, each tagged with its masjid code. removeMarker searches
     * this list, and every place that calls map.clear also empties it, so it does not keep markers
     * that are already gone from the map.
     */
    private List<Marker> markers;
    private Button goBackButton;
    private LinearLayout eidLayout;
    private TextView eidText;
    /**
     * Last position from the fused location callback. The My Location button restores the search
     * center from these after the user has moved it elsewhere.
     */
    private double savedLatitude;
    private double savedLongitude;
    private TextView fajrLabel;
    private TextView asrLabel;
    private TextView ishaLabel;
    private LayoutInflater inflater;
    /**
     * One dialog instance is reused for every masjid; its views are looked up once in
     * initMasjidDialog and overwritten by each load.
     */
    private Dialog masjidDialog;
    private TextView subscribedMarkerText;
    /**
     * This generator and subscribedMarkerText draw masjids with recorded time changes in the
     * primary color with a badge icon; the plain pair draws every other marker.
     */
    private IconGenerator subscribedIconGenerator;
    private IconGenerator plainIconGenerator;
    private TextView plainMarkerText;
    TextView subscribeText;
    ImageButton subscribeButton;
    private GoogleMap map;
    private LocationCallback locationCallback;

    private SearchView searchView = null;
    private ProgressBar progressBar;
    private RequestQueue requestQueue;
    /**
     * Code of the masjid whose times the dialog shows. The subscribe button uses it both as the
     * database key and as the WorkManager tag.
     */
    private String selectedMasjidCode;

    private Gson gson;

    private MenuItem refreshMenuItem;

    private ImageView locationPin;
    private LocationRequest locationRequest;
    private FusedLocationProviderClient locationClient;
    /**
     * Cached geocoded position for the country view, so the geocoder is queried only until one
     * lookup succeeds.
     */
    private LatLng lastLatLng;
    private View contentView;


    /**
     * Loads the rotation used by showRefreshSpinner and makes it repeat until
     * clearRefreshAnimation removes the view. It also keeps the inflater that showRefreshSpinner
     * needs, so it must run before the first refresh.
     */
    private void initAnimation() {
        inflater = getLayoutInflater();
        refreshAnimation = AnimationUtils.loadAnimation(this, R.anim.refresh_rotate);
        refreshAnimation.setRepeatCount(Animation.INFINITE);
    }

    /**
     * Volley delivers responses on the main thread, so the response lambdas below can update views
     * and the map directly.
     */
    private void initRequestQueue() {
        requestQueue = Volley.newRequestQueue(this);
    }


    /**
     * Requests high-accuracy fixes about every 5 s, never faster than every 3 s, and only after
     * the device has moved at least 10 m. Each fix goes to the callback built by
     * createLocationCallback, which redraws the map and reloads masjids, so every fix costs one
     * network request.
     */
    private void startLocationUpdates() {
        // Create the location request to start receiving updates
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5000L);
        locationRequest.setFastestInterval(3000L);
        locationRequest.setSmallestDisplacement(10.0F); // 10 meters

        // Without fine location permission no updates are requested. onRequestPermissionsResult
        // builds the callback once permission is granted, and a later onResume starts the updates.
        if (ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // A null callback is only logged here; createLocationCallback is expected to have run
            // before this point.
            if (locationCallback == null) {
                Log.d(TAG, "startLocationUpdates().... locationCallback is null");
            }

            // Called from onResume, Looper.myLooper() is the main looper, so the callback runs on
            // the UI thread and may touch the map directly.
            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        }
    }


    /**
     * Called from onPause and when the user starts picking a location by hand, so fixes stop
     * moving the search center. Both null checks make it harmless before the client or callback
     * exists.
     */
    private void stopLocationUpdates() {
        if (locationClient != null) {
            if (locationCallback != null) {
                locationClient.removeLocationUpdates(locationCallback);
            }

        }
    }


    /**
     * Stops the spin and restores the normal refresh icon by removing the action view that
     * showRefreshSpinner installed. It does nothing when no spinner is showing.
     */
    private void clearRefreshAnimation() {
        if (refreshMenuItem != null && refreshMenuItem.getActionView() != null) {
            refreshMenuItem.getActionView().clearAnimation();
            refreshMenuItem.setActionView(null);
        }
    }

    /**
     * Zooms the camera out to level 5 over the country. The first call geocodes the name and
     * caches it in lastLatLng; later calls reuse the cache without a lookup.
     */
    private void moveCameraToPakistan() {
        if (lastLatLng != null) {

            map.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 5));
        } else {
            try {
                Geocoder geocoder = new Geocoder(this);
                List<Address> addresses;

                // Geocoder lookups block and may need the network. An IOException or an empty
                // result leaves the camera where it is and lastLatLng unset, so the next call
                // tries again.
                addresses = geocoder.getFromLocationName("Pakistan", 1);

                if (addresses == null || addresses.isEmpty()) {
                    Log.d(TAG, "Not found");
                } else {
                    Address address = addresses.get(0);
                    Log.d(TAG, address.getLatitude() + " " + address.getLongitude());

                    lastLatLng = new LatLng(address.getLatitude(), address.getLongitude());

                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 5));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * For example 1534.2 m becomes 1.5342 km, which the dialog formats with two decimals as "1.53
     * Kilometers Away".
     */
    private double toKilometers(double meters) {
        return meters / 1000;
    }

    /**
     * Redraws one marker with the plain accent-colored label, dropping the badge style. Only the
     * text before the first comma is shown, so "Masjid A, Block 5" becomes "Masjid A".
     */
    private void setMarkerLabel(String masjidName, Marker marker) {
        Log.d(TAG, "clearNotificationFromMarkerIfAny()");

        String name = masjidName.split(",")[0].trim();

        plainMarkerText.setText(name);
        // The color is set again because makeIcon renders with whatever color and content view
        // were last set on this shared generator.
        plainIconGenerator.setColor(ContextCompat.getColor(this, R.color.colorAccent));
        plainIconGenerator.setContentView(plainMarkerText);

        marker.setIcon(BitmapDescriptorFactory.fromBitmap(plainIconGenerator.makeIcon()));
    }

    /**
     * True shows only the go-back button, which is used while the all-masjids view is on screen.
     * False restores the change-location button and hides go-back, but leaves the done button and
     * the pin as they are.
     */
    private void setChangeLocationMode(boolean mode) {
        if (mode == true) {
            changeLocationButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);
            locationPin.setVisibility(View.GONE);
            goBackButton.setVisibility(View.VISIBLE);

        } else {
            changeLocationButton.setVisibility(View.VISIBLE);
            goBackButton.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the first tracked marker whose tag equals the code, from both the map and the list.
     * Callers run it before each tracked add, which keeps at most one tracked marker per code even
     * when a response lists a code twice.
     */
    private void removeMarker(String masjidCode) {
        for (int i = 0; i < markers.size(); i++) {
            if (String.valueOf(markers.get(i).getTag()).equals(masjidCode)) {
                markers.get(i).remove();
                // Returning right after the removal avoids shifted indices in the loop. A code
                // with no tracked marker leaves the list unchanged.
                markers.remove(i);
                return;
            }
        }
    }

    /**
     * Shows a short accent-colored message anchored to the relative_layout view of the activity
     * layout.
     */
    private void showSnackbar(String text) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.relative_layout), text, Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        snackbar.show();
    }

    /**
     * Builds the callback that treats each fix as a new search center. It clears the map and
     * markers, stores the fix both as the current center and as the saved position, draws the 2000
     * m circle, animates to zoom 14 over 5 s and reloads nearby masjids.
     */
    private void createLocationCallback() {
        Log.d(TAG, "buildLocationCallback invoked... ");
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {

                Log.d(TAG, "onLocationResult invoked");
                super.onLocationResult(locationResult);

                // Clearing first keeps markers from the previous center off the map; markers is
                // emptied alongside so the list matches the cleared map.
                map.clear();

                markers.clear();

                // getLastLocation returns the newest fix in the delivered batch.
                Location location = locationResult.getLastLocation();

                userLongitude = location.getLongitude();
                userLatitude = location.getLatitude();
                savedLatitude = location.getLatitude();
                savedLongitude = location.getLongitude();

                // The 2000 m radius matches the distance cut-off in loadNearbyMasjids, so the
                // circle outlines the area whose masjids get markers.
                map.addCircle(new CircleOptions()
                        .center(new LatLng(userLatitude, userLongitude))
                        .radius(2000)
                        .strokeColor(ContextCompat.getColor(MapsActivity.this, R.color.colorAccent))
                        .strokeWidth(3));

                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(userLatitude, userLongitude), 14), 5000, null);

                loadNearbyMasjids();

                Log.d(TAG, "onLocationResult....end");
            }
        };
    }

    /**
     * Prompts only when both the GPS and the network providers are off. OK opens the system
     * location settings and Cancel finishes the activity.
     */
    private void checkLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager != null
                && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

            MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
            dialog.title(R.string.title_location_dialog);
            dialog.content(R.string.msg_location_dialog);
            dialog.positiveText(R.string.ok);
            dialog.negativeText(R.string.cancel);
            dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });

            dialog.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    finish();
                }
            });
            dialog.show();
        }
    }

    private void createNotificationChannels() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Three high-importance channels are registered with the ids default, default2 and
            // default3. On API 26 and above, a notification is shown only if it is posted to a
            // channel that exists.
            NotificationChannel channel1 = new NotificationChannel("default",
                    "Jamaat Time Change", NotificationManager.IMPORTANCE_HIGH);
            channel1.setDescription("Notification for changes in Jamaat Times");

            NotificationChannel channel2 = new NotificationChannel("default2",
                    "Subscription", NotificationManager.IMPORTANCE_HIGH);
            channel2.setDescription("Notification for subscriptions");

            NotificationChannel channel3 = new NotificationChannel("default3",
                    "Update Notifications", NotificationManager.IMPORTANCE_HIGH);
            channel3.setDescription("Notification when an app update is available");

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel1);
                notificationManager.createNotificationChannel(channel2);
                notificationManager.createNotificationChannel(channel3);
            } else {
                Log.d(TAG, "notification channel not created bec Notifcation Manager not found on device");
            }
        }
    }

    /**
     * SimpleCursorAdapter binds from[i] to to[i], so only masjidName reaches text1, while
     * masjidCode stays in the cursor for onSuggestionClick to read. The cursor starts null and is
     * swapped in by the query listener.
     */
    private void initSearchAdapter() {
        String[] columns = {"masjidName", "masjidCode"};
        int[] to = new int[]{android.R.id.text1};
        suggestionsAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_dropdown_item, null, columns, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
    }

    /**
     * Builds the reusable masjid dialog once and wires its close, share and subscribe buttons;
     * every load method writes into the views found here.
     */
    private void initMasjidDialog() {
        masjidDialog = new Dialog(this, R.style.MyDialog);
        if (masjidDialog.getWindow() != null) {
            // requestFeature must come before setContentView, otherwise the window throws, so the
            // title bar is dropped first.
            masjidDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        masjidDialog.setContentView(R.layout.dialog_masjid_2);
        distanceText = masjidDialog.findViewById(R.id.textd2_distance);
        ImageButton btnClose = masjidDialog.findViewById(R.id.btnd2_close);
        ImageButton btnShare = masjidDialog.findViewById(R.id.btnd2_share);
        subscribeButton = masjidDialog.findViewById(R.id.btn_subscribe);
        subscribeText = masjidDialog.findViewById(R.id.txt_subscribe);
        masjidNameText = masjidDialog.findViewById(R.id.textd2_masjid_name);
        fajrText = masjidDialog.findViewById(R.id.textd2_fajrtime);
        zuhrText = masjidDialog.findViewById(R.id.textd2_zuhrtime);
        asrText = masjidDialog.findViewById(R.id.textd2_asartime);
        eidText = masjidDialog.findViewById(R.id.textd2_eidtime);
        maghribText = masjidDialog.findViewById(R.id.textd2_maghribtime);
        ishaText = masjidDialog.findViewById(R.id.textd2_ishatime);
        jummaText = masjidDialog.findViewById(R.id.textd2_jummatime);
        lastUpdatedText = masjidDialog.findViewById(R.id.textd2_last_updated);
        fajrLabel = masjidDialog.findViewById(R.id.txt_fajr_label);
        asrLabel = masjidDialog.findViewById(R.id.txt_asr_label);
        ishaLabel = masjidDialog.findViewById(R.id.txt_isha_label);
        eidLayout = masjidDialog.findViewById(R.id.ll_eid);
        contentView = masjidDialog.findViewById(R.id.dialog2_content);
        progressBar = masjidDialog.findViewById(R.id.d2progress_bar);


        // Closing also empties and unfocuses the search field, so a search that opened the dialog
        // does not leave its text behind.
        btnClose.setOnClickListener(v -> {
            if (searchView != null) {
                searchView.setQuery("", false);
                searchView.clearFocus();
            }

            masjidDialog.dismiss();
        });

        // Shares whatever the dialog currently shows, one value per line, followed by the app link
        // string; no data is fetched again.
        btnShare.setOnClickListener(v -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Jamaat Timings");
            sendIntent.putExtra(Intent.EXTRA_TEXT, masjidNameText.getText() + System.getProperty("line.separator") +
                    "Fajr: " + fajrText.getText() + System.getProperty("line.separator") +
                    "Zuhr: " + zuhrText.getText() + System.getProperty("line.separator") +
                    "Asar: " + asrText.getText() + System.getProperty("line.separator") +
                    "Maghrib: " + maghribText.getText() + System.getProperty("line.separator") +
                    "Isha: " + ishaText.getText() + System.getProperty("line.separator") +
                    "Jumma: " + jummaText.getText() + System.getProperty("line.separator") +
                    "Eid: " + eidText.getText() + System.getProperty("line.separator") +
                    lastUpdatedText.getText() + System.getProperty("line.separator") +
                    this.getString(R.string.jamaattimes_link));
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
        });

        // Toggles the subscription using the values currently shown in the dialog, so it depends
        // on a load having filled the views and set selectedMasjidCode.
        subscribeButton.setOnClickListener(v -> {
            String masjidTimesFajr = fajrText.getText().toString();
            String masjidTimesZuhr = zuhrText.getText().toString();
            String masjidTimesAsr = asrText.getText().toString();
            String masjidTimesMaghrib = maghribText.getText().toString();
            String masjidTimesIsha = ishaText.getText().toString();
            String masjidTimesJumma = jummaText.getText().toString();
            String masjidName = masjidNameText.getText().toString();
            String masjidTimesLastUpdatedStr = lastUpdatedText.getText().toString();

            MasjidTimes masjidTimes = new MasjidTimes();
            masjidTimes.setJummaTime(masjidTimesJumma);
            masjidTimes.setIshaTime(masjidTimesIsha);
            masjidTimes.setMaghribTime(masjidTimesMaghrib);
            masjidTimes.setAsrTime(masjidTimesAsr);
            masjidTimes.setZuhrTime(masjidTimesZuhr);
            masjidTimes.setFajrTime(masjidTimesFajr);
            masjidTimes.setMasjidName(masjidName);
            masjidTimes.setLastUpdated(masjidTimesLastUpdatedStr);
            masjidTimes.setMasjidCode(selectedMasjidCode);

            // When saveSubscription returns true, a periodic check is scheduled and the button
            // shows as subscribed. Any false result is handled as an unsubscribe in the else
            // branch.
            if (DatabaseHelper.getInstance(getApplicationContext()).saveSubscription(masjidTimes)) {   // Check if Masjid was saved in the DB

                // repeat every 6 hours
                // execute only if network is available
                // add a unique tag for de-scheduling when user unsubscribes
                PeriodicWorkRequest req = new PeriodicWorkRequest.Builder(JamaatTimeCheckWorker.class, 6, TimeUnit.HOURS)
                        .addTag(selectedMasjidCode)
                        .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build();


                // enqueue does not deduplicate, so each successful subscribe adds its own periodic
                // request under the same code tag.
                WorkManager.getInstance().enqueue(req);

                subscribeButton.setSelected(true);
                subscribeText.setText(R.string.txt_subscribed);

                Toast.makeText(getApplicationContext(), "Subscribed", Toast.LENGTH_SHORT).show();
            } else {
                subscribeButton.setSelected(false);
                subscribeText.setText(R.string.txt_subscribe);

                // Unsubscribed

                DatabaseHelper.getInstance(getApplicationContext()).deleteSubscription(selectedMasjidCode);
                // Cancelling by the code tag stops every periodic check that was enqueued for this
                // masjid.
                WorkManager.getInstance().cancelAllWorkByTag(selectedMasjidCode);

                Toast.makeText(getApplicationContext(), "Unsubcribed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initLocationClient() {
        locationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    /**
     * Gson parses the suggestion responses; the pattern applies to any Date fields in the models
     * it reads.
     */
    private void initGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        gson = gsonBuilder.create();
    }

    /**
     * The map is delivered later through onMapReady, so map stays null until then. If the fragment
     * is not found, onMapReady is never called.
     */
    private void initMap() {
        Log.d(TAG, "init MAP");
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if (fragment != null) {
            fragment.getMapAsync(this);
        }
    }

    /**
     * Prepares the two reusable label views and generators. Each marker's icon is rendered right
     * after its text is set, which lets the same TextView serve every marker.
     */
    private void initMarkerIcons() {
        plainMarkerText = new TextView(this);
        plainIconGenerator = new IconGenerator(this);
        plainMarkerText.setTextColor(ContextCompat.getColor(this, R.color.white));
        plainIconGenerator.setColor(ContextCompat.getColor(this, R.color.colorAccent));
        plainMarkerText.setPadding(10, 10, 10, 10);

        // setup subscribed marker icon
        subscribedMarkerText = new TextView(this);
        subscribedMarkerText.setPadding(10, 10, 10, 10);
        subscribedMarkerText.setTextColor(ContextCompat.getColor(this, R.color.white));
        // The trailing badge drawable marks masjids whose times have changed.
        subscribedMarkerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_new_releases_orange_400_18dp, 0);

        subscribedIconGenerator = new IconGenerator(this);
        subscribedIconGenerator.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    /**
     * Stores the map, routes marker taps to onMarkerClick and installs the two My Location
     * handlers. The blue location layer is enabled only when fine location permission is already
     * granted.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "onMapREady");
        this.map = googleMap;

        this.map.getUiSettings().setMapToolbarEnabled(false);

        this.map.setOnMarkerClickListener(this);


        this.map.getUiSettings().setCompassEnabled(false);

        if (ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.map.setMyLocationEnabled(true);
        }


        // Tapping the location dot recenters the search on that fix but leaves
        // savedLatitude/savedLongitude untouched.
        this.map.setOnMyLocationClickListener(location -> {
            this.map.clear();

            markers.clear();

            userLatitude = location.getLatitude();
            userLongitude = location.getLongitude();

            this.map.addCircle(new CircleOptions()
                    .center(new LatLng(userLatitude, userLongitude))
                    .radius(2000)
                    .strokeColor(ContextCompat.getColor(this, R.color.colorAccent))
                    .strokeWidth(3));

            this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(userLatitude, userLongitude), 14), 5000, null);

            loadNearbyMasjids();
        });

        // The button restores the search center to the saved fix from the location callback and
        // leaves all-masjids mode. Returning true consumes the event, so the map's own
        // move-to-location animation does not also run.
        this.map.setOnMyLocationButtonClickListener(() -> {
            setChangeLocationMode(false);

            this.map.clear();

            markers.clear();

            userLatitude = savedLatitude;
            userLongitude = savedLongitude;

            this.map.addCircle(new CircleOptions()
                    .center(new LatLng(userLatitude, userLongitude))
                    .radius(2000)
                    .strokeColor(ContextCompat.getColor(this, R.color.colorAccent))
                    .strokeWidth(3));

            this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(userLatitude, userLongitude), 14), 5000, null);

            loadNearbyMasjids();

            return true;
        });
    }

    /**
     * Opens the dialog with a spinner, fetches the times for a searched code and fills the dialog
     * views. Search submit calls this; showMasjidDetails does the same for a tapped marker and
     * also relabels it.
     */
    public void loadMasjidTimes(final String masjidCode) {
        selectedMasjidCode = masjidCode;
        contentView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        masjidDialog.show();
        // The code is URL-encoded because it comes from text typed into the search field.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://masjid-api.example/locmap/public/api/map/YOUR_API_KEY/" + Uri.encode(masjidCode), response -> {

            try {
                JSONArray jsonarray = new JSONArray(response);
                if (jsonarray.length() == 0) {
                    // no masjid under this code: show none rather than the last one's times
                    masjidDialog.dismiss();
                    showSnackbar("No Masjid found");
                    return;
                }

                // If the array has several entries, each one overwrites the same views, so the
                // last entry is what the dialog shows.
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    String fajr = jsonobject.getString("Fajr");
                    String zuhr = jsonobject.getString("Zohr");
                    String asr = jsonobject.getString("Asr");
                    String maghrib = jsonobject.getString("Maghrib");
                    String isha = jsonobject.getString("Isha");
                    String jumma = jsonobject.getString("Jumma_1");
                    String eid = jsonobject.getString("Eid");

                    // The date shown joins characters 2–3 and 4–5 with a slash, so a value whose
                    // characters from index 2 are "0512" gives "05/12"; it must be at least 6
                    // characters long.
                    String date = jsonobject.getString("Date");
                    String newDate;

                    // Date last updated
                    newDate = date.substring(2, 4) + "/" + date.substring(4, 6);


                    // Each time keeps the character at index 3 as the hour and indices 4–5 as the
                    // minutes, so a value whose characters from index 3 are "530" becomes "5:30".
                    // Every time string must be at least 6 characters long.
                    fajr = fajr.substring(3, 4) + ":" + fajr.substring(4, 6);

                    zuhr = zuhr.substring(3, 4) + ":" + zuhr.substring(4, 6);

                    asr = asr.substring(3, 4) + ":" + asr.substring(4, 6);

                    maghrib = maghrib.substring(3, 4) + ":" + maghrib.substring(4, 6);

                    isha = isha.substring(3, 4) + ":" + isha.substring(4, 6);

                    jumma = jumma.substring(3, 4) + ":" + jumma.substring(4, 6);

                    eid = eid.substring(3, 4) + ":" + eid.substring(4, 6);

                    String masjidName = jsonobject.getString("Masjid_Name");

                    fajrText.setText(fajr);
                    zuhrText.setText(zuhr);
                    asrText.setText(asr);

                    maghribText.setText(maghrib);
                    ishaText.setText(isha);
                    jummaText.setText(jumma);

                    // An Eid time that formats to 0:00 hides the whole Eid row.
                    if (!eid.equalsIgnoreCase("0:00")) {
                        eidLayout.setVisibility(View.VISIBLE);
                        eidText.setText(eid);
                    } else {
                        eidLayout.setVisibility(View.GONE);
                    }
                    masjidNameText.setText(masjidName);
                    lastUpdatedText.setText(String.format("Last Updated : %s", newDate));

                    // setup distance
                    if (distances.containsKey(masjidCode)) {
                        distanceText.setVisibility(View.VISIBLE);

                        // distances holds meters from the current search center; a code searched
                        // outside that radius has no entry, so its distance line is hidden.
                        Double distance = distances.get(masjidCode);
                        String distanceStr = String.format("%.2f", toKilometers(distance));
                        distanceText.setText(String.format("%s Kilometers Away", distanceStr));
                    } else {
                        distanceText.setVisibility(View.GONE);
                    }
                }

                // set subscribe button icon
                if (DatabaseHelper.getInstance(getApplicationContext()).isSubscribed(masjidCode)) {
                    // The button's selected state mirrors whether the code is stored as a
                    // subscription.
                    subscribeButton.setSelected(true);
                    subscribeText.setText(getString(R.string.txt_subscribed));
                } else {
                    subscribeButton.setSelected(false);
                    subscribeText.setText(getString(R.string.txt_subscribe));
                }

                // show notifications for any updated times
                if (DatabaseHelper.getInstance(getApplicationContext()).hasTimeChanges(masjidCode)) {
                    // Changed indices 0, 2 and 4 select the three labels that can carry a badge;
                    // the switch ignores any other index.
                    List<Integer> timesList = DatabaseHelper.getInstance(getApplicationContext()).getChangedTimes(masjidCode);

                    // 0 = Fajr, 2 = Asr, 4 = Isha
                    for (Integer i : timesList) {
                        switch (i) {
                            case 0:
                                fajrLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_fiber_new_pink_400_24dp, 0);
                                break;

                            case 2:
                                asrLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_fiber_new_pink_400_24dp, 0);
                                break;

                            case 4:
                                ishaLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_fiber_new_pink_400_24dp, 0);
                                break;
                        }

                    }
                } else {
                    // With no recorded changes, every badge is removed, because the label views
                    // are shared by all masjids.
                    fajrLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    asrLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    ishaLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                progressBar.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);

                // Changes are cleared only after the badges were drawn, so each change is
                // highlighted on the first view only.
                if (DatabaseHelper.getInstance(getApplicationContext()).hasTimeChanges(masjidCode)) {
                    DatabaseHelper.getInstance(getApplicationContext()).clearTimeChanges(masjidCode);
                }

            } catch (JSONException e) {
                // A malformed response closes the dialog instead of leaving the spinner showing.
                e.printStackTrace();
                masjidDialog.dismiss();
            }

        }, error -> {
            // Any network or server error closes the dialog and shows the connectivity message.
            masjidDialog.dismiss();

            showSnackbar(getResources().getString(R.string.error_internet_connectivity));

        });

        requestQueue.add(stringRequest);
    }

    /**
     * Returning false keeps the map's default marker behavior of centering the camera and showing
     * the info window, in addition to opening the dialog.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        showMasjidDetails(marker);

        return false;
    }


    /**
     * Make API call and show Masjid Times
     *
     * @param marker the tapped masjid marker
     */
    public void showMasjidDetails(Marker marker) {

        // The tag set when the marker was added is the masjid code; String.valueOf turns a missing
        // tag into "null".
        final String masjidCode = String.valueOf(marker.getTag());
        selectedMasjidCode = masjidCode;
        contentView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        masjidDialog.show();
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://masjid-api.example/locmap/public/api/map/YOUR_API_KEY/" + masjidCode, response -> {
            try {
                JSONArray jsonarray = new JSONArray(response);
                if (jsonarray.length() == 0) {
                    // no masjid under this code: show none rather than the last one's times
                    masjidDialog.dismiss();
                    showSnackbar("No Masjid found");
                    return;
                }

                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    String fajr = jsonobject.getString("Fajr");
                    String zuhr = jsonobject.getString("Zohr");
                    String asr = jsonobject.getString("Asr");
                    String maghrib = jsonobject.getString("Maghrib");
                    String isha = jsonobject.getString("Isha");
                    String jumma = jsonobject.getString("Jumma_1");
                    String eid = jsonobject.getString("Eid");

                    String date = jsonobject.getString("Date");
                    String newDate;

                    // Date last updated
                    newDate = date.substring(2, 4) + "/" + date.substring(4, 6);


                    fajr = fajr.substring(3, 4) + ":" + fajr.substring(4, 6);

                    zuhr = zuhr.substring(3, 4) + ":" + zuhr.substring(4, 6);

                    asr = asr.substring(3, 4) + ":" + asr.substring(4, 6);

                    maghrib = maghrib.substring(3, 4) + ":" + maghrib.substring(4, 6);

                    isha = isha.substring(3, 4) + ":" + isha.substring(4, 6);

                    jumma = jumma.substring(3, 4) + ":" + jumma.substring(4, 6);

                    eid = eid.substring(3, 4) + ":" + eid.substring(4, 6);

                    String masjidName = jsonobject.getString("Masjid_Name");

                    fajrText.setText(fajr);
                    zuhrText.setText(zuhr);
                    if (!eid.equalsIgnoreCase("0:00")) {
                        eidText.setText(eid);
                        eidLayout.setVisibility(View.VISIBLE);
                    } else {
                        eidLayout.setVisibility(View.GONE);
                    }
                    asrText.setText(asr);
                    maghribText.setText(maghrib);
                    ishaText.setText(isha);
                    jummaText.setText(jumma);

                    masjidNameText.setText(masjidName);
                    lastUpdatedText.setText(String.format("Last Updated : %s", newDate));

                    // setup distance
                    if (distances.containsKey(masjidCode)) {
                        distanceText.setVisibility(View.VISIBLE);

                        Double distance = distances.get(masjidCode);
                        String distanceStr = String.format("%.2f", toKilometers(distance));
                        distanceText.setText(String.format("%s Kilometers Away", distanceStr));
                    } else {
                        distanceText.setVisibility(View.GONE);
                    }
                }

                if (selectedMasjidCode != null) {
                    // set subscribe button icon
                    if (DatabaseHelper.getInstance(getApplicationContext()).isSubscribed(selectedMasjidCode)) {
                        subscribeButton.setSelected(true);
                        subscribeText.setText(getString(R.string.txt_subscribed));
                    } else {
                        subscribeButton.setSelected(false);
                        subscribeText.setText(getString(R.string.txt_subscribe));
                    }
                }


                // show notifications for any updated times
                if (DatabaseHelper.getInstance(getApplicationContext()).hasTimeChanges(masjidCode)) {
                    // The same index-to-label mapping as in loadMasjidTimes applies here.
                    List<Integer> timesList = DatabaseHelper.getInstance(getApplicationContext()).getChangedTimes(masjidCode);

                    // 0 = Fajr, 2 = Asr, 4 = Isha
                    for (Integer i : timesList) {
                        switch (i) {
                            case 0:
                                fajrLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_fiber_new_pink_400_24dp, 0);
                                break;

                            case 2:
                                asrLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_fiber_new_pink_400_24dp, 0);
                                break;

                            case 4:
                                ishaLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_fiber_new_pink_400_24dp, 0);
                                break;
                        }

                    }
                } else {
                    fajrLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    asrLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    ishaLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }


                progressBar.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);

                // The marker is switched back to the plain label before the changes are cleared,
                // so its badge disappears once the updated times have been viewed.
                if (DatabaseHelper.getInstance(getApplicationContext()).hasTimeChanges(masjidCode)) {
                    setMarkerLabel(masjidNameText.getText().toString(), marker);
                    DatabaseHelper.getInstance(getApplicationContext()).clearTimeChanges(masjidCode);
                }


            } catch (JSONException e) {
                e.printStackTrace();
                masjidDialog.dismiss();
            }


        }, error -> {
            masjidDialog.dismiss();
            showSnackbar(getResources().getString(R.string.error_internet_connectivity));
        });

        requestQueue.add(stringRequest);
    }

    /**
     * Fetches every masjid and adds a marker for each one with nonzero coordinates. Those within
     * 2000 m of the search center also get a distance entry and are tracked in markers; the rest
     * are added untracked. Afterwards the camera zooms out and only the go-back button is shown.
     */
    public void loadAllMasjids() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://masjid-api.example/locmap/public/api/map/YOUR_API_KEY", response -> {

            try {
                JSONArray jsonarray = new JSONArray(response);

                int count = 0;
                for (int i = 0; i < jsonarray.length(); i++) {
                    // distanceBetween writes the distance in meters to result[0], and only that
                    // slot is read.
                    float[] result = new float[10];
                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    String masjidCode = jsonobject.getString("Masjid_Code");
                    final String masjidName = jsonobject.getString("Masjid_Name").split(",")[0].trim();
                    double masjidLat = jsonobject.getDouble("lat");
                    double masjidLng = jsonobject.getDouble("lng");

                    // A latitude or longitude of exactly 0 marks the masjid as having no position,
                    // and it is skipped.
                    if (masjidLat != 0 && masjidLng != 0) {
                        // Here the count covers every masjid with a position, not only the nearby
                        // ones.
                        count++;
                        Location.distanceBetween(userLatitude, userLongitude, masjidLat, masjidLng, result);
                        if (result[0] <= 2000) {
                            distances.put(masjidCode, (double) result[0]);

                            LatLng latLng = new LatLng(masjidLat, masjidLng);

                            // Masjids with recorded time changes get the badge style, and continue
                            // skips the plain-marker code below.
                            if (DatabaseHelper.getInstance(getApplicationContext()).hasTimeChanges(masjidCode)) {
                                subscribedMarkerText.setText(masjidName);
                                subscribedIconGenerator.setContentView(subscribedMarkerText);
                                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(subscribedIconGenerator.makeIcon());

                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.position(latLng);
                                markerOptions.icon(icon);


                                removeMarker(masjidCode);
                                Marker marker = map.addMarker(markerOptions);
                                marker.setTag(masjidCode);

                                markers.add(marker);
                                continue;
                            }

                            plainMarkerText.setText(masjidName);
                            plainIconGenerator.setContentView(plainMarkerText);
                            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(plainIconGenerator.makeIcon());

                            removeMarker(masjidCode);
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(latLng);
                            markerOptions.icon(icon);
                            Marker marker = map.addMarker(markerOptions);
                            marker.setTag(masjidCode);

                            markers.add(marker);
                        } else {
                            // Markers outside the radius are not added to markers, so removeMarker
                            // cannot find them; only map.clear removes them.
                            plainMarkerText.setText(masjidName);
                            plainIconGenerator.setContentView(plainMarkerText);
                            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(plainIconGenerator.makeIcon());

                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(new LatLng(masjidLat, masjidLng));
                            markerOptions.icon(icon);
                            Marker marker = map.addMarker(markerOptions);
                            marker.setTag(masjidCode);
                        }
                    }


                }

                showSnackbar(count + " Masjid(s) Found");
                // Zooms out to level 5 around the geocoded country position, or keeps the camera
                // where it is if geocoding fails.
                moveCameraToPakistan();

                setChangeLocationMode(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> {
            // Network errors only show a toast; the map stays as the menu handler cleared it.
            Toast.makeText(MapsActivity.this, "Internet not available", Toast.LENGTH_SHORT).show();


        });

        requestQueue.add(stringRequest);
    }

    /**
     * Fetches all masjids and keeps those within 2000 m of userLatitude/userLongitude. Each kept
     * masjid gets a distance entry and a tracked marker, in the badge style when its times
     * changed. Every outcome, whether success, parse failure or network error, clears the refresh
     * spinner.
     */
    public void loadNearbyMasjids() {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://masjid-api.example/locmap/public/api/map/YOUR_API_KEY", response -> {
            try {
                JSONArray jsonarray = new JSONArray(response);
                // Clearing happens only after the response parses, so distances describes this
                // search alone and a failed request keeps the previous entries.
                distances.clear();

                int count = 0;
                for (int i = 0; i < jsonarray.length(); i++) {
                    float[] result = new float[10];
                    JSONObject jsonobject = jsonarray.getJSONObject(i);

                    String masjidCode = jsonobject.getString("Masjid_Code");
                    final String masjidName = jsonobject.getString("Masjid_Name").split(",")[0].trim();
                    double masjidLat = jsonobject.getDouble("lat");
                    double masjidLng = jsonobject.getDouble("lng");

                    if (masjidLat != 0 && masjidLng != 0) {

                        Location.distanceBetween(userLatitude, userLongitude, masjidLat, masjidLng, result);
                        if (result[0] <= 2000) {
                            distances.put(masjidCode, (double) result[0]);
                            // Here the count covers only masjids inside the radius; with masjids
                            // 800 m, 1900 m and 2500 m away, the snackbar reports 2.
                            count++;

                            LatLng latLng = new LatLng(masjidLat, masjidLng);
                            Marker marker;

                            if (DatabaseHelper.getInstance(getApplicationContext()).hasTimeChanges(masjidCode)) {
                                subscribedMarkerText.setText(masjidName);
                                subscribedIconGenerator.setContentView(subscribedMarkerText);
                                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(subscribedIconGenerator.makeIcon());

                                MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.position(latLng);
                                markerOptions.icon(icon);


                                removeMarker(masjidCode);
                                marker = map.addMarker(markerOptions);
                                marker.setTag(masjidCode);

                                markers.add(marker);
                                continue;
                            }

                            plainMarkerText.setText(masjidName);
                            plainIconGenerator.setContentView(plainMarkerText);
                            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(plainIconGenerator.makeIcon());

                            removeMarker(masjidCode);
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.position(latLng);
                            markerOptions.icon(icon);
                            marker = map.addMarker(markerOptions);
                            marker.setTag(masjidCode);

                            markers.add(marker);
                        }
                    }


                }

                showSnackbar(count + " Masjid(s) Found in your Area");

                clearRefreshAnimation();

            } catch (JSONException e) {
                e.printStackTrace();
                clearRefreshAnimation();
            }

        }, error -> {
            showSnackbar(getResources().getString(R.string.error_internet_connectivity));
            clearRefreshAnimation();

        });

        requestQueue.add(stringRequest);
    }

    /**
     * Sets the theme before super.onCreate so the window uses it. The permission check then
     * decides whether the location callback is built now or after the user answers. The dialog,
     * icons, location client, map, request queue, Gson, search adapter and notification channels
     * are set up after that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) getSupportActionBar().setSubtitle(getString(R.string.version));

        setContentView(R.layout.activity_maps_2);

        changeLocationButton = findViewById(R.id.btn_change_location);
        doneButton = findViewById(R.id.btn_done);
        locationPin = findViewById(R.id.iv_location_pin);
        goBackButton = findViewById(R.id.btn_go_back);

        distances = new HashMap<>();
        markers = new ArrayList<>();

        // Below API 23, location permission is granted at install, so the callback is built
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "Above Marshmallow now check if location perm exist");
            //LOCATION PERMISSION CODE STARTS HERE
            if (ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Perm do not exist, request location perm ");
                requestLocationPermission();

            } else {
                Log.d(TAG, "Perm exist now buildLocationCallback()");
                createLocationCallback();
            }
        } else {
            createLocationCallback();
        }
        //LOCATION PERMISSION CODE ENDS HERE
        initAnimation();
        initMasjidDialog();
        initMarkerIcons();
        initLocationClient();
        initMap();


        initRequestQueue();
        initGson();
        initSearchAdapter();
        createNotificationChannels();

        // Entering change-location mode stops fixes, so they do not recenter the map while the
        // user pans it under the fixed pin.
        changeLocationButton.setOnClickListener(v -> {
            doneButton.setVisibility(View.VISIBLE);
            locationPin.setVisibility(View.VISIBLE);
            changeLocationButton.setVisibility(View.GONE);
            stopLocationUpdates();
            map.clear();

            markers.clear();
        });

        // The camera target under the center pin becomes the new search center.
        // savedLatitude/savedLongitude are kept, so the My Location button can still return to the
        // device position.
        doneButton.setOnClickListener(v -> {
            changeLocationButton.setVisibility(View.VISIBLE);
            locationPin.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);

            LatLng midLatLng = map.getCameraPosition().target;
            userLatitude = midLatLng.latitude;
            userLongitude = midLatLng.longitude;

            map.addCircle(new CircleOptions()
                    .center(midLatLng)
                    .radius(2000)
                    .strokeColor(ContextCompat.getColor(this, R.color.colorAccent))
                    .strokeWidth(3));
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(midLatLng, 14), 5000, null);

            loadNearbyMasjids();
        });

        // Leaves the all-masjids view and reloads around the last search center.
        goBackButton.setOnClickListener(v -> {
            map.clear();

            markers.clear();

            map.addCircle(new CircleOptions()
                    .center(new LatLng(userLatitude, userLongitude))
                    .radius(2000)
                    .strokeColor(ContextCompat.getColor(this, R.color.colorAccent))
                    .strokeWidth(3));
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(userLatitude, userLongitude), 14), 5000, null);

            loadNearbyMasjids();
            setChangeLocationMode(false);
        });


    }


    /**
     * Inflates the menu and keeps the refresh item for the spinner. It also sets up the search
     * view to show suggestions from the shared adapter while typing and to open a masjid on
     * submit.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);

        refreshMenuItem = menu.findItem(R.id.action_refresh);

        MenuItem searchMenuItem = menu.findItem(R.id.search);

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        if (searchMenuItem != null) {
            searchView = (SearchView) searchMenuItem.getActionView();
        }
        if (searchView != null) {
            if (searchManager != null) {
                searchView.setSearchableInfo(searchManager
                        .getSearchableInfo(getComponentName()));
            }
            // setIconified(false) shows the search field already expanded.
            searchView.setIconified(false);

            searchView.setSuggestionsAdapter(suggestionsAdapter);
            searchView.setSubmitButtonEnabled(false);
            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                @Override
                public boolean onSuggestionSelect(int position) {
                    // Returning true means moving through the suggestions does not rewrite the
                    // query text.
                    return true;


                }

                @Override
                public boolean onSuggestionClick(int position) {
                    // The code is submitted first, so onQueryTextSubmit loads that masjid; the
                    // name then replaces the visible text without submitting again.
                    Cursor cursor = searchView.getSuggestionsAdapter().getCursor();
                    cursor.moveToPosition(position);
                    searchView.setQuery(cursor.getString(cursor.getColumnIndex("masjidCode")), true);
                    searchView.setQuery(cursor.getString(cursor.getColumnIndex("masjidName")), false);
                    searchView.clearFocus();


                    return true;
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    Log.d(TAG, "OnQueryTextChange.... query:" + query);

                    // Each text change sends its own suggestions request, with the query
                    // URL-encoded.
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://masjid-api.example/locmap/public/api/map/suggestions/YOUR_API_KEY/" + Uri.encode(query), response -> {

                        Log.d(TAG, "onResponse");
                        List<MasjidSuggestion> suggestions;
                        try {
                            // A response that does not parse is dropped, and the current
                            // suggestions stay.
                            suggestions = Arrays.asList(gson.fromJson(response, MasjidSuggestion[].class));
                            Log.d(TAG, "onResponse()... suggestions: " + suggestions);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            return;
                        }

                        // An empty result keeps the previous suggestion list instead of clearing
                        // it.
                        if (!suggestions.isEmpty()) {
                            String[] columns = {"_id", "masjidName", "masjidCode"};
                            // CursorAdapter needs an _id column, so the row index fills it.
                            MatrixCursor cursor = new MatrixCursor(columns);

                            for (int i = 0; i < suggestions.size(); i++) {
                                cursor.addRow(new Object[]{i, suggestions.get(i).getMasjidName(), suggestions.get(i).getMasjidCode()});
                            }
                            // changeCursor closes the cursor it replaces.
                            suggestionsAdapter.changeCursor(cursor);
                        }

                    }, error -> {
                    });

                    requestQueue.add(stringRequest);

                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {

                    // Submitting is refused while offline, before any request is made.
                    if (!NetworkHelper.getInstance().isConnected(MapsActivity.this)) {
                        showSnackbar(getString(R.string.error_internet_connectivity));
                        return true;
                    }

                    // A query without "MJ" is rejected locally with a dialog and never reaches
                    // loadMasjidTimes.
                    if (!query.contains("MJ")) {
                        MaterialDialog.Builder errorDialog = new MaterialDialog.Builder(MapsActivity.this);
                        errorDialog.title("Error");
                        errorDialog.content("No Masjid found");
                        errorDialog.cancelable(false);
                        errorDialog.positiveText("OK");
                        errorDialog.onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // OK empties and unfocuses the search field.
                                if (searchView != null) {
                                    searchView.setQuery("", false);
                                    searchView.clearFocus();

                                }
                            }
                        });

                        errorDialog.show();

                        return true;
                    }

                    loadMasjidTimes(query);

                    return true;
                }

            });
        }


        return true;
    }

    /**
     * Refresh shows the spinner that loadNearbyMasjids removes when its request ends, leaves
     * all-masjids mode and reloads around the current search center.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_refresh:
                showRefreshSpinner();


                setChangeLocationMode(false);

                map.clear();

                markers.clear();

                map.addCircle(new CircleOptions()
                        .center(new LatLng(userLatitude, userLongitude))
                        .radius(2000)
                        .strokeColor(ContextCompat.getColor(this, R.color.colorAccent))
                        .strokeWidth(3));
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(userLatitude, userLongitude), 14), 5000, null);

                loadNearbyMasjids();

                return true;

            case R.id.action_subscriptions:

                startActivity(new Intent(this, SubscriptionsActivity.class));
                return true;


            case R.id.action_all_mosques:

                // The map is cleared here because loadAllMasjids adds markers without clearing.
                map.clear();

                markers.clear();

                loadAllMasjids();
                return true;

            case R.id.action_population:
                startActivity(new Intent(this, PopulationActivity.class));
                return true;

            case R.id.action_aboutus:
                startActivity(new Intent(this, AboutUsActivity.class));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stops fixes while the activity is not in the foreground; onResume restarts them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    /**
     * 10000 is the request code that requestLocationPermission passes. A grant builds the location
     * callback, a denial shows a toast and closes the activity, and an empty result array changes
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 10000) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    createLocationCallback();


                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    //location is denied, show a toast
                    Toast.makeText(this, "Location Permission required for this app", Toast.LENGTH_SHORT).show();
                    finish();
                }

            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs on every return to the foreground. It prompts if location providers are off, then
     * restarts updates, which start only when permission is held.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkLocationEnabled();
        startLocationUpdates();


    }

    /**
     * Removes any notifications this app has posted once the activity becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Replaces the refresh item with a spinning image until clearRefreshAnimation removes it. It
     * needs initAnimation and onCreateOptionsMenu to have run first.
     */
    public void showRefreshSpinner() {
        ImageView iv = (ImageView) inflater.inflate(R.layout.iv_refresh, null);
        iv.startAnimation(refreshAnimation);
        refreshMenuItem.setActionView(iv);
    }

    /**
     * Explains the need for location first. ALLOW asks the system with request code 10000, and
     * CANCEL closes the activity.
     */
    public void requestLocationPermission() {
        Log.d(TAG, "Request location permission invoked");
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
        dialog.positiveText("ALLOW");
        dialog.negativeText("CANCEL");
        dialog.content("This application requires LOCATION permission to work.\n");
        dialog.title("Location Request");
        dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                ActivityCompat.requestPermissions(MapsActivity.this, new String[]{permission.ACCESS_FINE_LOCATION}, 10000);
            }
        });

        dialog.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                finish();
            }
        });
        dialog.show();
    }
}
