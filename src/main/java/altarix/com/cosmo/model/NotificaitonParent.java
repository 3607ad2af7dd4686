package altarix.com.cosmo.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * One page of notifications: the data key holds the notifications of the requested page.
 */
@JsonObject
public class NotificaitonParent {

    @JsonField(name = "data")
    private List<NotificaitonItem> data;

    public List<NotificaitonItem> getData() {
        return data;
    }

    public void setData(List<NotificaitonItem> data) {
        this.data = data;
    }
}
