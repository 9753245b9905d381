/* Stand-in for the Google Maps SDK (a renderer backed by Google Play services, which no machine here has): just the members the app calls. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
