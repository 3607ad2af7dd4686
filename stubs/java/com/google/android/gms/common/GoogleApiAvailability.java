// Stand-in for Google Play services (com.google.android.gms.common): whether Play services can be
// used. The stand-ins hand their work to the Android platform, which every device has, so the
// answer is always SUCCESS and there is no error for the user to resolve.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Only a missing, old or disabled Play services app could be fixed by the user; none is needed. */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }
}
