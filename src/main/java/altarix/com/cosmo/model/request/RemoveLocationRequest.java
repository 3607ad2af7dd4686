/*
 * Names the saved location to delete by its int id under location_id. An id left unset is sent as
 * 0.
 */
package altarix.com.cosmo.model.request;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Request body for removing a saved location.
 */
@JsonObject
public class RemoveLocationRequest {

    @JsonField(name = "location_id")
    private int location_id;

    public int getLocation_id() {
        return location_id;
    }

    public void setLocation_id(int location_id) {
        this.location_id = location_id;
    }
}
