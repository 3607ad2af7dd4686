// Stand-in for the Google Places API (com.google.android.gms.location.places): entry points of the
// place APIs, backed by android.location.Geocoder.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public class Places {

    public static final Api<?> GEO_DATA_API = new Api<Void>("Places.GEO_DATA_API");

    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }
}
