/*
 * Holds one notification as LoganSquare reads it from JSON, each private field bound through its
 * getter and setter to the snake_case key in its annotation. The id, order, type and status fields
 * are primitive ints, so a key missing from the reply leaves them at 0, while a missing title,
 * description or date stays null.
 */
package altarix.com.cosmo.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A notification of the user. Types below 4 are alerts the client answers; a status above 0 means
 * it has been answered.
 */
@JsonObject
public class NotificaitonItem {

    @JsonField(name = "id")
    private int id;

    @JsonField(name = "order_id")
    private int orderId;

    @JsonField(name = "title")
    private String title;

    @JsonField(name = "description")
    private String description;

    /**
     * Kept as the raw string from the reply; nothing here parses it into a date, so its format is
     * whatever the server sends.
     */
    @JsonField(name = "created_date")
    private String createdDate;

    /**
     * Read as a plain int with no range check, so an unknown value passes through unchanged to
     * whatever code tests it.
     */
    @JsonField(name = "type")
    private int type;

    @JsonField(name = "status")
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
