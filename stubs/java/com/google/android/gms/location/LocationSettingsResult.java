// Stand-in for Google Play services location (com.google.android.gms.location): the outcome of a
// location settings check, read from android.location.LocationManager: SUCCESS when the gps or the
// network provider is on; otherwise RESOLUTION_REQUIRED, whose resolution opens the system's
// location settings (Settings.ACTION_LOCATION_SOURCE_SETTINGS); SETTINGS_CHANGE_UNAVAILABLE when
// the device has no location service.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class LocationSettingsResult implements Result {

    private final Status status;
    private final LocationSettingsStates states;

    private LocationSettingsResult(Status status, LocationSettingsStates states) {
        this.status = status;
        this.states = states;
    }

    /** The settings as they are now. */
    static LocationSettingsResult check(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE),
                    new LocationSettingsStates(false, false));
        }
        boolean gps = isEnabled(manager, LocationManager.GPS_PROVIDER);
        boolean network = isEnabled(manager, LocationManager.NETWORK_PROVIDER);
        Status status = gps || network
                ? new Status(LocationSettingsStatusCodes.SUCCESS)
                : new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        return new LocationSettingsResult(status, new LocationSettingsStates(gps, network));
    }

    private static boolean isEnabled(LocationManager manager, String provider) {
        try {
            return manager.isProviderEnabled(provider);
        } catch (RuntimeException e) {
            // Older platforms throw for a provider the device does not have.
            return false;
        }
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public LocationSettingsStates getLocationSettingsStates() {
        return states;
    }
}
