/*
 * Maps a reply whose "data" array LoganSquare reads into Category models, with code and msg coming
 * from CosmoResponse.
 */
package altarix.com.cosmo.model.response;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

import altarix.com.cosmo.model.Category;

/**
 * Reply whose data key holds the categories.
 */
@JsonObject
public class CategoryResponse extends CosmoResponse {

    /**
     * Stays null when the reply has no data key, so read it only after getCode() is 200.
     */
    @JsonField(name = "data")
    private List<Category> data;

    public List<Category> getData() {
        return data;
    }

    public void setData(List<Category> data) {
        this.data = data;
    }
}
