/*
 * An envelope reply whose "data" object LoganSquare maps into a single NotificaitonItem.
 */
package altarix.com.cosmo.model.response;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import altarix.com.cosmo.model.NotificaitonItem;

/**
 * Reply whose data key holds one notification.
 */
@JsonObject
public class NotificationDetailResponse extends CosmoResponse {

    /**
     * Stays null when the reply has no data key, so check getCode() for 200 first.
     */
    @JsonField(name = "data")
    private NotificaitonItem data;

    public NotificaitonItem getData() {
        return data;
    }

    public void setData(NotificaitonItem data) {
        this.data = data;
    }
}
