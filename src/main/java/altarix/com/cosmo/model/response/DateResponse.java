/*
 * Extends the envelope with a "data" array read into the app's own Date model, not java.util.Date.
 */
package altarix.com.cosmo.model.response;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

import altarix.com.cosmo.model.Date;

/**
 * Reply whose data key holds the date tiles.
 */
@JsonObject
public class DateResponse extends CosmoResponse {

    /**
     * Null, not an empty list, when the data key is absent.
     */
    @JsonField(name = "data")
    private List<Date> data;

    public List<Date> getData() {
        return data;
    }

    public void setData(List<Date> data) {
        this.data = data;
    }
}
