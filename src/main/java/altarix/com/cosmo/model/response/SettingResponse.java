/*
 * Adds a "data" array, parsed into a list of SettingItem, to the code and msg of CosmoResponse.
 */
package altarix.com.cosmo.model.response;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

import altarix.com.cosmo.model.SettingItem;

/**
 * Reply whose data key holds the app settings.
 */
@JsonObject
public class SettingResponse extends CosmoResponse {

    /**
     * Null, not an empty list, when the data key is absent; check getCode() for 200 first.
     */
    @JsonField(name = "data")
    private List<SettingItem> data;

    public List<SettingItem> getData() {
        return data;
    }

    public void setData(List<SettingItem> data) {
        this.data = data;
    }
}
