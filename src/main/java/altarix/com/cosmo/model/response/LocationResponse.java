/*
 * Response carrying a list of LocaitonItem under the key data, alongside the fields inherited from
 * CosmoResponse.
 */
package altarix.com.cosmo.model.response;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

import altarix.com.cosmo.model.LocaitonItem;

@JsonObject
public class LocationResponse extends CosmoResponse
{
    /**
     * Stays null when data was absent or was not an JSON array.
     */
    @JsonField(name = {"data"})
    private List<LocaitonItem> data;
    public List<LocaitonItem> getData()
    {
        return data;
    }

    public void setData(List<LocaitonItem> data)
    {
        this.data = data;
    }
}
