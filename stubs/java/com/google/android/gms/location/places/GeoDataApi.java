// Stand-in for the Google Places API (com.google.android.gms.location.places): place lookups through
// android.location.Geocoder. A place id here is an address text (the one PlaceAutocompleteAdapter
// takes from Geocoder.getFromLocationName for its suggestions), so getPlaceById geocodes it again
// with getFromLocationName(id, 1) and gives the place at the first address found.
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeoDataApi {

    /**
     * The places of the ids, in order; the lookup runs on a background thread. The status is
     * NETWORK_ERROR when the geocoder could not be reached and ERROR when an id has no address with
     * coordinates (or the device has no geocoder).
     */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String... placeIds) {
        final Context context = client.getContext();
        return new PendingResult<PlaceBuffer>() {
            @Override
            public PlaceBuffer await() {
                List<Place> places = new ArrayList<>();
                if (!Geocoder.isPresent()) {
                    return new PlaceBuffer(new Status(CommonStatusCodes.ERROR), places);
                }
                Geocoder geocoder = new Geocoder(context);
                for (String placeId : placeIds) {
                    List<Address> found;
                    try {
                        found = geocoder.getFromLocationName(placeId, 1);
                    } catch (IOException e) {
                        return new PlaceBuffer(new Status(CommonStatusCodes.NETWORK_ERROR), places);
                    } catch (IllegalArgumentException e) {
                        return new PlaceBuffer(new Status(CommonStatusCodes.ERROR), places);
                    }
                    if (found == null || found.isEmpty() || !found.get(0).hasLatitude() || !found.get(0).hasLongitude()) {
                        return new PlaceBuffer(new Status(CommonStatusCodes.ERROR), places);
                    }
                    places.add(new Place(new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude())));
                }
                return new PlaceBuffer(new Status(CommonStatusCodes.SUCCESS), places);
            }
        };
    }
}
