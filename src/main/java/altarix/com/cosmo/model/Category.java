/*
 * Holds a service category parsed from JSON by LoganSquare: a numeric id and a display name.
 */
package altarix.com.cosmo.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A service category offered on the booking screen.
 */
@JsonObject
public class Category {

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

    /**
     * The spinner label.
     */
    @Override
    public String toString() {
        // Returns the raw name, so the label is null when the JSON had no name key.
        return name;
    }
}
