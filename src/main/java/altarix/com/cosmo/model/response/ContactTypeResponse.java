/*
 * Response whose list of ContactTypeItem arrives under the key data, on top of the CosmoResponse
 * fields.
 */
package altarix.com.cosmo.model.response;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class ContactTypeResponse extends CosmoResponse {

    /**
     * Null after parsing if data was missing or not an array.
     */
    @JsonField(name = {"data"})
    private List<ContactTypeItem> data;

    public List<ContactTypeItem> getData() {
        return data;
    }

    public void setData(List<ContactTypeItem> data) {
        this.data = data;
    }
}
