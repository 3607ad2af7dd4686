/*
 * Adds a "data" object, parsed into NotificaitonParent, to the code and msg that CosmoResponse
 * carries.
 */
package altarix.com.cosmo.model.response;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import altarix.com.cosmo.model.NotificaitonParent;

/**
 * Reply whose data key holds one page of notifications.
 */
@JsonObject
public class NotificationResponse extends CosmoResponse {

    /**
     * Null when the reply omits data; a failure is signalled by getCode() and explained by
     * getMsg().
     */
    @JsonField(name = "data")
    private NotificaitonParent data;

    public NotificaitonParent getData() {
        return data;
    }

    public void setData(NotificaitonParent data) {
        this.data = data;
    }
}
