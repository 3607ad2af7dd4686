package altarix.com.cosmo.model.response;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import altarix.com.cosmo.model.Order;

/**
 * Reply of the order detail request: the order is under the data key.
 */
@JsonObject
public class DetailHistoryResponse extends CosmoResponse {

    @JsonField(name = "data")
    private Order order;

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }
}
