/*
 * Adds a "data" object, parsed as NewsPage, to the code and msg of CosmoResponse.
 */
package altarix.com.cosmo.model.response;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import altarix.com.cosmo.model.NewsPage;

/**
 * Reply whose data key holds one page of news.
 */
@JsonObject
public class NewResponse extends CosmoResponse {

    /**
     * Null when data is missing; whether the call failed is read from getCode().
     */
    @JsonField(name = "data")
    private NewsPage data;

    public NewsPage getData() {
        return data;
    }

    public void setData(NewsPage data) {
        this.data = data;
    }
}
