/*
 * LoganSquare model of one contact type, filled from the JSON keys "id" and "name".
 */
package altarix.com.cosmo.model.response;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A contact type an order can be given.
 */
@JsonObject
public class ContactTypeItem {

    /**
     * A missing id key leaves this int at 0 rather than null, so 0 cannot be told apart from a
     * real id of 0.
     */
    @JsonField(name = "id")
    private int id;

    @JsonField(name = "name")
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
