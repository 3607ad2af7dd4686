package altarix.com.cosmo.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A client location as the booking screen's address spinner shows it. GET /api/location returns the
 * same JSON that LocaitonItem reads; only the id and the address text are used here.
 */
@JsonObject
public class Address {

    @JsonField(name = "id")
    private int id;

    @JsonField(name = "full_address")
    private String fullAddress;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    /**
     * The spinner label, and the "no address yet" check: the address text, or "" when there is none.
     */
    @Override
    public String toString() {
        return fullAddress == null ? "" : fullAddress;
    }
}
