/*
 * Shows every masjid returned by the web API as a labelled marker on a map centred on Pakistan.
 * onCreate sets up the buttons and the Volley queue and requests the map. onMapReady stores the
 * map and starts a thread that geocodes the country name, after which the UI thread moves the
 * camera and calls loadMasjids. loadMasjids turns each JSON record with non-zero coordinates into
 * a marker drawn from one shared TextView and IconGenerator, then shows the total in a snackbar.
 * The location button recentres on the cached position, and the refresh button clears and reloads
 * the markers.
 */
package com.renratec.mobile.jamaattimes;

import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.ui.IconGenerator;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopulationActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    private RequestQueue requestQueue;
    /**
     * Cached centre, set by the first successful geocoding lookup; while it is null,
     * centerOnLocation geocodes again.
     */
    private LatLng myLocation = null;
    private GoogleMap map;
    /**
     * Set to the number of markers placed by the last complete load; it stays 0 if parsing stops
     * part way.
     */
    private int masjidCount = 0;
    private CoordinatorLayout coordinatorLayout;
    private IconGenerator iconGenerator;
    private TextView iconTextView;

    /**
     * The same TextView and generator serve every marker, so each call overwrites the previous
     * text before rendering a new bitmap. Because it touches a view it must run on the UI thread,
     * as the Volley response callback does.
     */
    private Bitmap makeMarkerIcon(String text) {
        iconTextView.setText(text);
        iconGenerator.setContentView(iconTextView);
        return iconGenerator.makeIcon();
    }

    private void centerOnLocation() {
        if (map == null) return; // the map is not ready yet
        // With a cached position the camera moves at once to zoom 5. Otherwise the country is
        // geocoded here on the calling thread, and the result is cached for later taps.
        if (myLocation != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation,5.0f));
        } else {
            try {
                Geocoder coder = new Geocoder(this);
                List<Address> address;

                address = coder.getFromLocationName("Pakistan", 1);
                if (address == null || address.isEmpty()) {
                    Log.d("PopulationActivity", "Not found");
                    Toast.makeText(getApplicationContext(), "Unable to locate", Toast.LENGTH_SHORT).show();
                } else {
                    Address location = address.get(0);
                    Log.d("PopulationActivity", location.getLatitude() + " " + location.getLongitude());
                    myLocation = new LatLng(location.getLatitude(), location.getLongitude());

                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation,5.0f));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void setupMarkerIcon() {
        iconTextView = new TextView(this);
        // The 10-pixel padding keeps the label text off the edge of the generated bubble.
        iconTextView.setPadding(10, 10, 10, 10);

        iconGenerator = new IconGenerator(this);

        iconTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
        iconGenerator.setColor(ContextCompat.getColor(this, R.color.colorAccent));
    }

    private void moveToPakistan() {
        try {
            Geocoder coder = new Geocoder(this);
            List<Address> address;

            address = coder.getFromLocationName("Pakistan", 1);
            if (address==null || address.isEmpty()) {
                Log.d("PopulationActivity", "Not found");
            } else {
                Address location=address.get(0);
                Log.d("PopulationActivity",location.getLatitude()+" "+location.getLongitude());
                // The camera move and marker loading are posted to the UI thread because this
                // method runs on the thread started in onMapReady.
                runOnUiThread(() -> {
                    myLocation = new LatLng(location.getLatitude(), location.getLongitude());

                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation,5.0f));
                    loadMasjids();
                });
            }
        } catch (IOException ex)
        {
            ex.printStackTrace();
            // the masjids are loaded even where the camera can't be moved
            runOnUiThread(this::loadMasjids);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // the geocoder may go over the network, so it runs off the main thread
        new Thread(this::moveToPakistan).start();
    }

    /**
     * Returning false leaves the map's default marker handling in place.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    public void loadMasjids() {
        String url = "http://prayer-times.example/locmap/public/api/map/YOUR_API_KEY";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        String masjidName;
                        int count = 0;

                        masjidCount=0;

                        for (int k = 0; k<jsonArray.length(); k++) {
                            JSONObject data = jsonArray.getJSONObject(k);
                            String masjidCode = data.getString("Masjid_Code");
                            masjidName = data.getString("Masjid_Name");
                            // Keeps only the text before the first comma, so "Masjid A, Main Road"
                            // is labelled "Masjid A".
                            masjidName = masjidName.split(",")[0].trim();

                            double latitude = data.getDouble("lat");
                            double longitude = data.getDouble("lng");

                            // Records with a zero latitude or longitude get no marker and are not
                            // counted.
                            if (latitude == 0 || longitude == 0) continue;

                            MarkerOptions mOptions = new MarkerOptions();
                            mOptions.position(new LatLng(latitude, longitude));

                            Bitmap markerIcon = makeMarkerIcon(masjidName);

                            mOptions.icon(BitmapDescriptorFactory.fromBitmap(markerIcon));
                            Marker customMarker = map.addMarker(mOptions);
                            // The masjid code is stored on the marker as its tag, so a marker can
                            // be traced back to its record.
                            customMarker.setTag(masjidCode);

                            map.addMarker(mOptions);

                            count++;
                        }

                        masjidCount = count;

                        Snackbar.make(coordinatorLayout,"Total Masjid: " + count, Snackbar.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    // Any Volley error, not only a lost connection, shows this message and places
                    // no markers.
                    Toast.makeText(this, "Internet not available", Toast.LENGTH_SHORT).show();
        });

        requestQueue.add(stringRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_population);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("All Mosques");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setupMarkerIcon();

        coordinatorLayout = findViewById(R.id.cl_population);

        FloatingActionButton myLocFab = findViewById(R.id.fab_my_loc);
        // Tapping before the map is ready does nothing, because centerOnLocation returns early.
        myLocFab.setOnClickListener(view -> centerOnLocation());

        FloatingActionButton refreshFab = findViewById(R.id.fab_refresh);
        // Clearing first removes the previous markers, so a reload does not stack new ones on top
        // of them.
        refreshFab.setOnClickListener(view -> {
            if (map == null) return; // the map is not ready yet
            map.clear();
            loadMasjids();
            centerOnLocation();
        });

        BitmapDescriptorFactory.fromResource(R.drawable.pin_2);

        // One queue per activity instance, shared by every loadMasjids call.
        requestQueue = Volley.newRequestQueue(this);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_population);
        // getMapAsync later calls onMapReady on this activity; without the fragment the map and
        // markers never load.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes to the parent activity declared for this screen instead of
                // just finishing it.
                NavUtils.navigateUpFromSameTask(this);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
