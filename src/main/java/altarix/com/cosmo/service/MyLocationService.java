/*
 * Runs as a started Android service that, when created, registers one listener with the passive
 * location provider, so it receives fixes that other components request without asking for its
 * own. Each fix is shown as a latitude,longitude toast, logged, and copied into the listener's
 * last-location field, which nothing here reads back. onStartCommand only keeps the service
 * sticky, and onDestroy unregisters the listener.
 */
package altarix.com.cosmo.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import altarix.com.cosmo.utils.WriteLog;

public class MyLocationService extends Service {
    private static final String TAG = "MyLocationService";
    /**
     * Minimum time between updates in milliseconds, passed to requestLocationUpdates with
     * LOCATION_DISTANCE, the minimum movement in metres.
     */
    private static final int LOCATION_INTERVAL = 10000;
    private static final float LOCATION_DISTANCE = 10f;

    private class LocationListener implements android.location.LocationListener {
        Location mLastLocation;

        public LocationListener(String provider) {
            WriteLog.e(TAG, "LocationListener " + provider);
            // Starts as an empty Location tagged with the provider name; each fix overwrites all
            // its fields through set().
            mLastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            // Callbacks arrive on the looper of the registering thread, here the main thread from
            // onCreate, which lets the toast be shown directly.
            Toast.makeText(getApplicationContext(), location.getLatitude() + "," + location.getLongitude(), Toast.LENGTH_LONG).show();
            WriteLog.e(TAG, "onLocationChanged: " + location);
            mLastLocation.set(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            WriteLog.e(TAG, "onProviderDisabled: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            WriteLog.e(TAG, "onProviderEnabled: " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            WriteLog.e(TAG, "onStatusChanged: " + provider);
        }
    }

    /**
     * onCreate registers only index 0, while onDestroy loops over the whole array.
     */
    LocationListener[] mLocationListeners = new LocationListener[]{
            new LocationListener(LocationManager.PASSIVE_PROVIDER)
    };
    private LocationManager mLocationManager = null;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null lets clients start this service but not bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WriteLog.e(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, redelivering
        // onStartCommand with a null intent.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        WriteLog.e(TAG, "onCreate");
        initializeLocationManager();
        try {
            mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE, mLocationListeners[0]);
        } catch (SecurityException ex) {
            WriteLog.e(TAG, "fail to request location update, ignore");
        } catch (IllegalArgumentException ex) {
            WriteLog.d(TAG, "network provider does not exist, " + ex.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        WriteLog.e(TAG, "onDestroy");
        super.onDestroy();
        if (mLocationManager != null) {
            for (int i = 0; i < mLocationListeners.length; i++) {
                try {
                    // If neither fine nor coarse permission is held, the method returns at once
                    // and removeUpdates is never called for any listener.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    mLocationManager.removeUpdates(mLocationListeners[i]);
                } catch (Exception ex) {
                    WriteLog.i(TAG, "fail to remove location listener, ignore");
                }
            }
        }
    }

    private void initializeLocationManager() {
        WriteLog.e(TAG, "initializeLocationManager - LOCATION_INTERVAL: " + LOCATION_INTERVAL + " LOCATION_DISTANCE: " + LOCATION_DISTANCE);
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

}
