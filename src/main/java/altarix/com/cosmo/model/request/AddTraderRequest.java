/*
 * Carries a trader's name, phone and type id, bound to JSON keys by the @JsonField names that
 * AddTraderRequest$$JsonObjectMapper reads and writes.
 */
package altarix.com.cosmo.model.request;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class AddTraderRequest {

    /**
     * As a primitive it is never absent: it stays 0 until set and is always serialized.
     */
    @JsonField(name = "trader_type_id")
    private int trader_type_id;

    @JsonField(name = "trader_phone")
    private String trader_phone;

    @JsonField(name = "trader_name")
    private String trader_name;

    public int getTrader_type_id() {
        return trader_type_id;
    }

    public void setTrader_type_id(int trader_type_id) {
        this.trader_type_id = trader_type_id;
    }

    public String getTrader_phone() {
        return trader_phone;
    }

    public void setTrader_phone(String trader_phone) {
        this.trader_phone = trader_phone;
    }

    public String getTrader_name() {
        return trader_name;
    }

    public void setTrader_name(String trader_name) {
        this.trader_name = trader_name;
    }

}
