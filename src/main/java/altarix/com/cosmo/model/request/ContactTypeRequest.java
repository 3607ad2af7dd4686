/*
 * Pairs the chosen contact type id with the order code, which names the order as a string rather
 * than by a numeric id. If left unset, the type id is sent as 0 and the code stays null.
 */
package altarix.com.cosmo.model.request;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Request body for choosing an order's contact type.
 */
@JsonObject
public class ContactTypeRequest {

    @JsonField(name = "contact_type_id")
    private int contact_type_id;

    @JsonField(name = "order_code")
    private String order_code;

    public int getContact_type_id() {
        return contact_type_id;
    }

    public void setContact_type_id(int contact_type_id) {
        this.contact_type_id = contact_type_id;
    }

    public String getOrder_code() {
        return order_code;
    }

    public void setOrder_code(String order_code) {
        this.order_code = order_code;
    }
}
