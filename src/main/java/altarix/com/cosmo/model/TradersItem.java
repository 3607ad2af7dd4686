package altarix.com.cosmo.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A trader type for the booking's contact (type 1 the user, 2 a named contact, others a phone only),
 * with the contact last saved for it; also a saved trader in the profile.
 */
@JsonObject
public class TradersItem {

    @JsonField(name = "id")
    private int id;

    @JsonField(name = "type")
    private int type;

    @JsonField(name = "name")
    private String name;

    @JsonField(name = "trader_address_name")
    private String traderAddressName;

    @JsonField(name = "trader_address_phone")
    private String traderAddressPhone;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTraderAddressName() {
        return traderAddressName;
    }

    public void setTraderAddressName(String traderAddressName) {
        this.traderAddressName = traderAddressName;
    }

    public String getTraderAddressPhone() {
        return traderAddressPhone;
    }

    public void setTraderAddressPhone(String traderAddressPhone) {
        this.traderAddressPhone = traderAddressPhone;
    }
}
