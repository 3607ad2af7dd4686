package altarix.com.cosmo.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A date tile on the booking screen. An empty date marks the tile that opens the date picker;
 * full_date (yyyy-MM-dd) is what an order is booked for.
 */
@JsonObject
public class Date {

    @JsonField(name = "date")
    private String date;

    @JsonField(name = "day_off_week")
    private String dayOffWeek;

    @JsonField(name = "full_date")
    private String fullDate;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDayOffWeek() {
        return dayOffWeek;
    }

    public void setDayOffWeek(String dayOffWeek) {
        this.dayOffWeek = dayOffWeek;
    }

    public String getFullDate() {
        return fullDate;
    }

    public void setFullDate(String fullDate) {
        this.fullDate = fullDate;
    }
}
