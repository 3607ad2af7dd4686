package altarix.com.cosmo.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One point of a shipper report: the period label and its total.
 */
@JsonObject
public class DateReport {

    @JsonField(name = "date")
    private String date;

    @JsonField(name = "total")
    private float total;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }
}
