/*
 * Holds one bookable slot read from JSON: an int id plus the day and the start and end times, all
 * kept as strings. Nothing here parses or validates them, so the times keep the server's format,
 * and a missing id reads as 0.
 */
package altarix.com.cosmo.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A time slot an order can be booked in.
 */
@JsonObject
public class OrderTime {

    @JsonField(name = "id")
    private int id;

    @JsonField(name = "day")
    private String day;

    @JsonField(name = "from_time")
    private String fromTime;

    @JsonField(name = "to_time")
    private String toTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }
}
