/*
 * Pairs the order code with the int status to move the order to. No allowed status values are
 * listed or checked here, and a status left unset is sent as 0, so the caller always sets it.
 */
package altarix.com.cosmo.model.request;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Request body for moving an order to a new status.
 */
@JsonObject
public class UpdateStatusRequest {

    @JsonField(name = "order_code")
    private String orderCode;

    @JsonField(name = "status")
    private int status;

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
