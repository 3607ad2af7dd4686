package altarix.com.cosmo.dialog;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Test shadow of the platform Geocoder, which the Places stand-in hands address searches to: Robolectric's own
 * answers no getFromLocationName(String, int). This one answers from the few addresses below (each an address line
 * with its coordinates), those whose line contains the searched text, ignoring case. Use with
 * {@code @Config(shadows = ShadowPlacesGeocoder.class)}.
 */
@Implements(Geocoder.class)
public class ShadowPlacesGeocoder {
    public static final String[][] PLACES = {
            {"12 Le Loi, District 1, Ho Chi Minh City", "10.7743", "106.7009"},
            {"45 Le Loi, Hue", "16.4637", "107.5909"},
            {"20 Nguyen Hue, District 1, Ho Chi Minh City", "10.7740", "106.7035"},
    };

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (String[] place : PLACES) {
            if (found.size() < maxResults && place[0].toLowerCase(Locale.ROOT).contains(locationName.toLowerCase(Locale.ROOT))) {
                Address address = new Address(Locale.getDefault());
                address.setAddressLine(0, place[0]);
                address.setLatitude(Double.parseDouble(place[1]));
                address.setLongitude(Double.parseDouble(place[2]));
                found.add(address);
            }
        }
        return found;
    }
}
