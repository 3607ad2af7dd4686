/*
 * An envelope reply whose "data" object LoganSquare maps into an HtmlPage.
 */
package altarix.com.cosmo.model.response;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import altarix.com.cosmo.model.HtmlPage;

/**
 * Reply whose data key holds a text page.
 */
@JsonObject
public class HtmlPageResponse extends CosmoResponse {

    /**
     * Left null when the server sends no data key, for example alongside a failure code.
     */
    @JsonField(name = "data")
    private HtmlPage data;

    public HtmlPage getData() {
        return data;
    }

    public void setData(HtmlPage data) {
        this.data = data;
    }
}
