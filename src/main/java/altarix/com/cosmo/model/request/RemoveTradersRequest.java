/*
 * Names the saved trader to delete by its int id under trader_id. A caller must set it, since an
 * unset id goes out as 0.
 */
package altarix.com.cosmo.model.request;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Request body for removing a saved trader.
 */
@JsonObject
public class RemoveTradersRequest {

    @JsonField(name = "trader_id")
    private int trader_id;

    public int getTrader_id() {
        return trader_id;
    }

    public void setTrader_id(int trader_id) {
        this.trader_id = trader_id;
    }
}
