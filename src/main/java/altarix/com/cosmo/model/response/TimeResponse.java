/*
 * Response holding a list of OrderTime under the key data, plus the CosmoResponse fields it
 * inherits.
 */
package altarix.com.cosmo.model.response;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

import altarix.com.cosmo.model.OrderTime;

@JsonObject
public class TimeResponse extends  CosmoResponse
{
    /**
     * Null when data was missing or not an array; an empty list when the array was empty.
     */
    @JsonField(name = {"data"})
    private List<OrderTime> data;
    public List<OrderTime> getData()
    {
        return data;
    }

    public void setData(List<OrderTime> data)
    {
        this.data = data;
    }

}
