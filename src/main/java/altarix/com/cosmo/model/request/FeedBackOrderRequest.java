/*
 * Names the order by its code and carries an int rating and a comment. The rating has no bounds
 * here, and an unset one is sent as 0. The comment stays null when the user writes none.
 */
package altarix.com.cosmo.model.request;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Request body for rating an order, with an optional comment.
 */
@JsonObject
public class FeedBackOrderRequest {

    @JsonField(name = "order_code")
    private String order_code;

    @JsonField(name = "rating")
    private int rating;

    @JsonField(name = "comment")
    private String comment;

    public String getOrder_code() {
        return order_code;
    }

    public void setOrder_code(String order_code) {
        this.order_code = order_code;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
