/*
 * Extends CosmoResponse with a data list of Address objects that LoganSquare fills from the reply.
 * The list stays null when the data key is absent, so callers check it before iterating.
 */
package altarix.com.cosmo.model.response;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

import altarix.com.cosmo.model.Address;

/**
 * Reply whose data key holds the user's locations as addresses.
 */
@JsonObject
public class AddressResponse extends CosmoResponse {

    @JsonField(name = "data")
    private List<Address> data;

    public List<Address> getData() {
        return data;
    }

    public void setData(List<Address> data) {
        this.data = data;
    }
}
