// Stand-in for Google Play services location (com.google.android.gms.location): the status codes
// of a location settings check (the values of Play services).
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {

    /** A location provider is on. */
    public static final int SUCCESS = 0;
    /** No provider is on; the status' resolution opens the location settings. */
    public static final int RESOLUTION_REQUIRED = 6;
    /** The device has no location service, so no setting can fix it. */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
