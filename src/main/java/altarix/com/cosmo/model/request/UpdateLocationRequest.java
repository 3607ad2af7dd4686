/*
 * Carries the shipper's latitude and longitude as strings under lat and lng, so the caller
 * converts the numbers; for example, String.valueOf(1.3521) gives "1.3521". No range check is made
 * here.
 */
package altarix.com.cosmo.model.request;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Request body for the shipper's current position.
 */
@JsonObject
public class UpdateLocationRequest {

    @JsonField(name = "lat")
    private String lat;

    @JsonField(name = "lng")
    private String lng;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
