// Stand-in for Google Play services location (com.google.android.gms.location): the location
// settings check as a Task: it succeeds when a provider is on and otherwise fails with an
// ApiException carrying the status code (see LocationSettingsResult).
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    private final Context context;

    SettingsClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationSettingsResult result = LocationSettingsResult.check(context);
        if (result.getStatus().isSuccess()) {
            return Tasks.forResult(new LocationSettingsResponse(result.getLocationSettingsStates()));
        }
        return Tasks.forException(new ApiException(result.getStatus()));
    }
}
