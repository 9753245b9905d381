/* Stand-in for the fused location provider of Google Play services, which no machine here has: hands on to Android's LocationManager. */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
