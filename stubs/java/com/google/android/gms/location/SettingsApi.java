// Stand-in for Google Play services location (com.google.android.gms.location): the location
// settings check through a GoogleApiClient (see LocationSettingsResult for the answers).
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class SettingsApi {

    /** Reads the settings now; the result reaches the callback on the main thread. */
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                       LocationSettingsRequest request) {
        final LocationSettingsResult result = LocationSettingsResult.check(client.getContext());
        return new PendingResult<LocationSettingsResult>() {
            @Override
            public LocationSettingsResult await() {
                return result;
            }
        };
    }
}
