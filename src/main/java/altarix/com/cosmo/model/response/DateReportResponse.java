/*
 * Adds a "data" object, which LoganSquare parses into DateReportData, to the code and msg of
 * CosmoResponse.
 */
package altarix.com.cosmo.model.response;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import altarix.com.cosmo.model.DateReportData;

/**
 * Reply whose data key holds a shipper report.
 */
@JsonObject
public class DateReportResponse extends CosmoResponse {

    /**
     * Null if the reply omits data, so check getCode() for 200 before reading it.
     */
    @JsonField(name = "data")
    private DateReportData data;

    public DateReportData getData() {
        return data;
    }

    public void setData(DateReportData data) {
        this.data = data;
    }
}
