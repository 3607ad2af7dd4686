/*
 * Sent when a shipper answers an offer: the answer and both ids are ints, and the comment is a
 * string. An unset int is still written as 0, which is neither valid answer and no real id, so a
 * caller sets the answer and both ids before sending.
 */
package altarix.com.cosmo.model.request;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Request body for a shipper's answer to an order offer: 1 accepts, 2 denies with a comment.
 */
@JsonObject
public class AnswerOrderRequest {

    @JsonField(name = "answer")
    private int answer;

    @JsonField(name = "order_id")
    private int orderId;

    @JsonField(name = "notification_id")
    private int notificationId;

    @JsonField(name = "comment")
    private String comment;

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
