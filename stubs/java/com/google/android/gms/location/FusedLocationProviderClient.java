// Stand-in for Google Play services location (com.google.android.gms.location): location fixes
// from android.location.LocationManager instead of the fused provider. Updates come from the best
// provider that is on (gps first for PRIORITY_HIGH_ACCURACY, else network first; when none is on,
// the first of them the device has, so fixes flow once it is turned on); the last location is the
// newest last-known fix of the providers that are on. Missing permission fails the task.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    /** The platform listener of each callback; shared, so any client can remove what another added. */
    private static final Map<LocationCallback, LocationListener> LISTENERS = new HashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Delivers each fix to the callback on the looper (the main looper when null). Asking again
     * with the same callback replaces its earlier request.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationManager manager = manager();
        if (manager == null) {
            return Tasks.forException(new IllegalStateException("No location service"));
        }
        String provider = bestProvider(manager, request.getPriority());
        if (provider == null) {
            return Tasks.forException(new IllegalStateException("No location provider"));
        }
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }

            // The three methods below are abstract before API 29; only fixes are passed on.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            synchronized (LISTENERS) {
                LocationListener earlier = LISTENERS.put(callback, listener);
                if (earlier != null) {
                    manager.removeUpdates(earlier);
                }
            }
            manager.requestLocationUpdates(provider, request.getInterval(), 0f, listener,
                    looper != null ? looper : Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            synchronized (LISTENERS) {
                LISTENERS.remove(callback);
            }
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (LISTENERS) {
            listener = LISTENERS.remove(callback);
        }
        LocationManager manager = manager();
        if (listener != null && manager != null) {
            manager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    /** The newest last-known fix of the providers that are on; null when there is none. */
    public Task<Location> getLastLocation() {
        LocationManager manager = manager();
        if (manager == null) {
            return Tasks.forResult(null);
        }
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(newest);
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static String bestProvider(LocationManager manager, int priority) {
        String[] order = priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        for (String provider : order) {
            if (manager.isProviderEnabled(provider)) {
                return provider;
            }
        }
        for (String provider : order) {
            if (manager.getAllProviders().contains(provider)) {
                return provider;
            }
        }
        return null;
    }
}
