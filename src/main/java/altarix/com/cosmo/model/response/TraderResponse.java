/*
 * Response whose list of TradersItem arrives under the key data, together with the fields
 * inherited from CosmoResponse.
 */
package altarix.com.cosmo.model.response;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

import altarix.com.cosmo.model.TradersItem;

@JsonObject
public class TraderResponse extends CosmoResponse
{
    /**
     * Left null when data is absent or not an array; an empty array gives an empty list.
     */
    @JsonField(name = {"data"})
    private List<TradersItem> data;
    public List<TradersItem> getData()
    {
        return data;
    }

    public void setData(List<TradersItem> data)
    {
        this.data = data;
    }
}
