/*
 * Holds a flat record of 30 values, 27 strings and 3 ints, mapped one-to-one onto JSON keys by the
 * @JsonObject and @JsonField annotations. DetailItem$$JsonObjectMapper creates it, fills it
 * through the setters and reads it back through the getters. Amounts, coordinates, dates and times
 * are mostly kept as the raw text that arrived; only id, order_id and amount_payment are ints. The
 * class itself does no validation or conversion, so every string may be null.
 */
package altarix.com.cosmo.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The mapper creates instances with new DetailItem(), so the implicit no-argument constructor must
 * remain available.
 */
@JsonObject
public class DetailItem {

    /**
     * id and order_id are separate ints. Both stay 0 when the JSON omits them or holds null.
     */
    @JsonField(name = "id")
    private int id;

    @JsonField(name = "order_id")
    private int order_id;

    @JsonField(name = "user_fullname")
    private String user_fullname;

    @JsonField(name = "user_email")
    private String user_email;

    @JsonField(name = "user_phone")
    private String user_phone;

    @JsonField(name = "user_address")
    private String user_address;

    @JsonField(name = "location_address")
    private String location_address;

    @JsonField(name = "trader_name")
    private String trader_name;

    @JsonField(name = "category_name")
    private String category_name;

    /**
     * amount_order is a String while amount_payment is an int, so the mapper reads them
     * differently. A JSON 150 arrives here as "150" but as 150 there, and text like "abc" arrives
     * here unchanged but becomes 0 there.
     */
    @JsonField(name = "amount_order")
    private String amount_order;

    @JsonField(name = "amount_payment")
    private int amount_payment;

    @JsonField(name = "order_date")
    private String order_date;

    @JsonField(name = "time_order_session")
    private String time_order_session;

    @JsonField(name = "time_order_from")
    private String time_order_from;

    @JsonField(name = "time_order_to")
    private String time_order_to;

    @JsonField(name = "apartment_number")
    private String apartment_number;

    @JsonField(name = "note")
    private String note;

    @JsonField(name = "transfer_name")
    private String transfer_name;

    @JsonField(name = "time_to_take")
    private String time_to_take;

    @JsonField(name = "time_complited")
    private String time_complited;

    @JsonField(name = "created_at")
    private String created_at;

    @JsonField(name = "updated_at")
    private String updated_at;

    /**
     * Coordinates are stored as text: a numeric JSON value is kept in its text form. Callers
     * needing numbers must parse it and handle null when the key was missing.
     */
    @JsonField(name = "lat")
    private String lat;

    @JsonField(name = "lng")
    private String lng;

    @JsonField(name = "shipper_name")
    private String shipper_name;

    @JsonField(name = "shipper_email")
    private String shipper_email;

    @JsonField(name = "shipper_phone")
    private String shipper_phone;

    /**
     * This and the next two camel-case properties have JSON keys that differ from their Java
     * names: trader_phone, full_address and notes_address.
     */
    @JsonField(name = "trader_phone")
    private String traderPhone;

    @JsonField(name = "full_address")
    private String fullAddress = "";

    @JsonField(name = "notes_address")
    private String noteAddress;

    /**
     * Accessors are plain reads and writes with no checks, and the mapper calls them by these
     * exact names, so renaming one breaks parsing or serializing of that key.
     */
    public String getApartment_number() {
        return apartment_number;
    }

    public void setApartment_number(String apartment_number) {
        this.apartment_number = apartment_number;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTransfer_name() {
        return transfer_name;
    }

    public void setTransfer_name(String transfer_name) {
        this.transfer_name = transfer_name;
    }

    public String getLocation_address() {
        return location_address;
    }

    public void setLocation_address(String location_address) {
        this.location_address = location_address;
    }

    public int getId() {
        return id;
    }

    /**
     * Any int is accepted, including 0 and negatives; 0 is also what an absent or null JSON value
     * leaves behind.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public String getUser_fullname() {
        return user_fullname;
    }

    public void setUser_fullname(String user_fullname) {
        this.user_fullname = user_fullname;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public String getUser_address() {
        return user_address;
    }

    public void setUser_address(String user_address) {
        this.user_address = user_address;
    }

    public String getTrader_name() {
        return trader_name;
    }

    public void setTrader_name(String trader_name) {
        this.trader_name = trader_name;
    }

    public String getAmount_order() {
        return amount_order;
    }

    public void setAmount_order(String amount_order) {
        this.amount_order = amount_order;
    }

    public int getAmount_payment() {
        return amount_payment;
    }

    public void setAmount_payment(int amount_payment) {
        this.amount_payment = amount_payment;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    public String getTime_order_session() {
        return time_order_session;
    }

    public void setTime_order_session(String time_order_session) {
        this.time_order_session = time_order_session;
    }

    public String getTime_order_from() {
        return time_order_from;
    }

    public void setTime_order_from(String time_order_from) {
        this.time_order_from = time_order_from;
    }

    public String getTime_order_to() {
        return time_order_to;
    }

    public void setTime_order_to(String time_order_to) {
        this.time_order_to = time_order_to;
    }

    public String getTime_to_take() {
        return time_to_take;
    }

    public void setTime_to_take(String time_to_take) {
        this.time_to_take = time_to_take;
    }

    public String getTime_complited() {
        return time_complited;
    }

    public void setTime_complited(String time_complited) {
        this.time_complited = time_complited;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getShipper_name() {
        return shipper_name;
    }

    public void setShipper_name(String shipper_name) {
        this.shipper_name = shipper_name;
    }

    public String getShipper_email() {
        return shipper_email;
    }

    public void setShipper_email(String shipper_email) {
        this.shipper_email = shipper_email;
    }

    public String getShipper_phone() {
        return shipper_phone;
    }

    public void setShipper_phone(String shipper_phone) {
        this.shipper_phone = shipper_phone;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getTraderPhone() {
        return traderPhone;
    }

    public void setTraderPhone(String traderPhone) {
        this.traderPhone = traderPhone;
    }

    /**
     * May return "" (never set), null (set from a JSON null) or the parsed text, so callers cannot
     * assume a non-null value.
     */
    public String getFullAddress() {
        return fullAddress;
    }

    /**
     * Passing null here makes serialize leave full_address out entirely instead of writing an
     * empty string.
     */
    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getNoteAddress() {
        return noteAddress;
    }

    /**
     * Stored under notes_address in JSON, with an s that the property name lacks.
     */
    public void setNoteAddress(String noteAddress) {
        this.noteAddress = noteAddress;
    }
}
