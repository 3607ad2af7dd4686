/*
 * LoganSquare model of the object under "data" in CreateOrderResponse, filled from its keys "id"
 * and "code".
 */
package altarix.com.cosmo.model.response;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The id and code of a newly placed order.
 */
@JsonObject
public class CreateOrderITem {

    /**
     * The numeric order id; ServerTest.placeOrder returns this value.
     */
    @JsonField(name = "id")
    private int id;

    /**
     * This is a String, unlike the int code of CosmoResponse, though both use the JSON key "code"
     * at different levels.
     */
    @JsonField(name = "code")
    private String code;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
