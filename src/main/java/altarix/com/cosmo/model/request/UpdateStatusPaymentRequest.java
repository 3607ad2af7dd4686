/*
 * Carries only the order code under order_code, with no amount or status field, so the body
 * identifies the order and nothing else.
 */
package altarix.com.cosmo.model.request;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Request body for marking an order as paid.
 */
@JsonObject
public class UpdateStatusPaymentRequest {

    @JsonField(name = "order_code")
    private String orderCode;

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }
}
