/*
 * Holds one shipper report parsed from JSON by LoganSquare: summary values kept exactly as the
 * server's strings, plus the list of DateReport chart points.
 */
package altarix.com.cosmo.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * A shipper report: the average, minimum and maximum as display text, and the points of the chart.
 */
@JsonObject
public class DateReportData {

    /**
     * Kept as text and shown as sent; no number parsing or formatting happens here.
     */
    @JsonField(name = "avg")
    private String avg;

    @JsonField(name = "min")
    private String min;

    @JsonField(name = "max")
    private String max;

    /**
     * Null when the JSON has no report key.
     */
    @JsonField(name = "report")
    private List<DateReport> report;

    public String getAvg() {
        return avg;
    }

    public void setAvg(String avg) {
        this.avg = avg;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public List<DateReport> getReport() {
        return report;
    }

    public void setReport(List<DateReport> report) {
        this.report = report;
    }
}
