/*
 * An envelope reply whose "data" object LoganSquare maps into an OrderPage.
 */
package altarix.com.cosmo.model.response;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import altarix.com.cosmo.model.OrderPage;

/**
 * Reply whose data key holds one page of orders.
 */
@JsonObject
public class OrderResponse extends CosmoResponse {

    /**
     * Left null if the server sends no data key, so check getCode() for 200 before use.
     */
    @JsonField(name = "data")
    private OrderPage data;

    public OrderPage getData() {
        return data;
    }

    public void setData(OrderPage data) {
        this.data = data;
    }
}
