// Stand-in for Google Play services (com.google.android.gms.common.api): names an API that a
// GoogleApiClient is built for (LocationServices.API, Places.GEO_DATA_API).
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
