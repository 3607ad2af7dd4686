/*
 * Carries a client's answer together with the order and notification it refers to, all three as
 * ints. An unset field goes out as 0, so a caller sets each one. Field and accessor names follow
 * the snake_case keys.
 */
package altarix.com.cosmo.model.request;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Request body for a client's answer to a notification: 1 accepts, 2 declines.
 */
@JsonObject
public class ClientAnswerRequest {

    /**
     * Expected to be 1 or 2; this class performs no check.
     */
    @JsonField(name = "answer")
    private int answer;

    @JsonField(name = "order_id")
    private int order_id;

    @JsonField(name = "notification_id")
    private int notification_id;

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public int getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(int notification_id) {
        this.notification_id = notification_id;
    }
}
