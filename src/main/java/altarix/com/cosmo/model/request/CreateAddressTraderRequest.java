/*
 * Carries a trader type id with the contact name and phone to save for it. The type id is an int,
 * so an unset one goes out as 0. The name and phone are free strings, and nothing here checks the
 * phone's format.
 */
package altarix.com.cosmo.model.request;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Request body for saving the contact of a trader type.
 */
@JsonObject
public class CreateAddressTraderRequest {

    @JsonField(name = "trader_type_id")
    private int traderTypeId;

    @JsonField(name = "name")
    private String name;

    @JsonField(name = "phone")
    private String phone;

    public int getTraderTypeId() {
        return traderTypeId;
    }

    public void setTraderTypeId(int traderTypeId) {
        this.traderTypeId = traderTypeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
