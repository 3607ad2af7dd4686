// Stand-in for Google Play services location (com.google.android.gms.location): receives the
// location fixes that FusedLocationProviderClient.requestLocationUpdates asked for.
package com.google.android.gms.location;

public abstract class LocationCallback {

    /** Called with each new fix, on the looper given with the request. */
    public void onLocationResult(LocationResult result) {
        // Subclasses take the fixes they want; the base class keeps none.
    }
}
