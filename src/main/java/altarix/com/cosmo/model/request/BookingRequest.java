/*
 * Holds a booking's category, trader, chosen time, date, description, client location and
 * apartment, plus a trader name and phone. The @JsonField names bind each property to a JSON key.
 * BookingRequest$$JsonObjectMapper reads and writes these keys through the getters and setters,
 * which are the only behavior here.
 */
package altarix.com.cosmo.model.request;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class BookingRequest {

    /**
     * The JSON key comes from the annotation, not the field name, so cateId travels as
     * category_id. Renaming the field keeps the key; editing the annotation changes it.
     */
    @JsonField(name = "category_id")
    private int cateId;                 //order category id

    /**
     * The int ids default to 0 until set, and the mapper always writes them, so 0 goes out for any
     * id left unset.
     */
    @JsonField(name = "trader_id")
    private int traderId;               //trader id

    @JsonField(name = "order_time_id")
    private int orderTimeId;            //order time chose id

    /**
     * Stored as a plain string; nothing here checks or converts its format.
     */
    @JsonField(name = "order_date")
    private String orderDate;           //order date

    @JsonField(name = "description")
    private String description;         //service description

    /**
     * Travels as client_location_id, a different name from the field.
     */
    @JsonField(name = "client_location_id")
    private int locationId;             //client location id

    /**
     * The string fields may be null, and the mapper then omits their keys from the output.
     */
    @JsonField(name = "apartment_number")
    private String apartment_number;    //apartment number

    @JsonField(name = "trader_name")    //trader name
    private String trader_name;

    @JsonField(name = "trader_phone")   //trader phone
    private String trader_phone;

    public String getApartment_number() {
        return apartment_number;
    }

    public void setApartment_number(String apartment_number) {
        this.apartment_number = apartment_number;
    }

    public String getTrader_name() {
        return trader_name;
    }

    public void setTrader_name(String trader_name) {
        this.trader_name = trader_name;
    }

    public String getTrader_phone() {
        return trader_phone;
    }

    public void setTrader_phone(String trader_phone) {
        this.trader_phone = trader_phone;
    }

    public int getCateId() {
        return cateId;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public int getTraderId() {
        return traderId;
    }

    public void setTraderId(int traderId) {
        this.traderId = traderId;
    }

    public int getOrderTimeId() {
        return orderTimeId;
    }

    public void setOrderTimeId(int orderTimeId) {
        this.orderTimeId = orderTimeId;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }
}
