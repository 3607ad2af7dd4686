package altarix.com.cosmo.model.response;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Reply of placing an order: data holds the new order's id and code.
 */
@JsonObject
public class CreateOrderResponse extends CosmoResponse {

    @JsonField(name = "data")
    private CreateOrderITem data;

    public CreateOrderITem getData() {
        return data;
    }

    public void setData(CreateOrderITem data) {
        this.data = data;
    }
}
