/*
 * Holds the data of one order as carried in JSON. The @JsonObject and @JsonField annotations tell
 * LoganSquare which JSON key fills each field. Order$$JsonObjectMapper builds an instance with the
 * implicit no-argument constructor and fills it through the setters as keys arrive. The class has
 * no logic of its own: the getters and setters only read and assign, with no checks or conversion.
 */
package altarix.com.cosmo.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class Order {
    /**
     * Primitive int fields start at 0 and stay 0 when their key is absent or null in the JSON, so
     * 0 also stands for "not supplied".
     */
    @JsonField(name = "id")
    private int id;

    /**
     * Held as text even though user_id and trader_id are ints. A numeric JSON value is stored in
     * its string form, so 15 becomes "15".
     */
    @JsonField(name = "admin_id")
    private String admin_id;

    @JsonField(name = "user_id")
    private int user_id;

    @JsonField(name = "shipper_id")
    private String shipper_id;

    @JsonField(name = "trader_id")
    private int trader_id;

    @JsonField(name = "order_time_id")
    private int order_time_id;

    @JsonField(name = "category_id")
    private int category_id;

    @JsonField(name = "order_date")
    private String order_date;

    @JsonField(name = "code")
    private String code;

    @JsonField(name = "description")
    private String description;

    @JsonField(name = "created_at")
    private String created_at;

    @JsonField(name = "updated_at")
    private String updated_at;

    @JsonField(name = "user_name")
    private String user_name;

    @JsonField(name = "trader_name")
    private String trader_name;

    @JsonField(name = "order_type")
    private String order_type;

    @JsonField(name = "detail")
    private DetailItem detail;

    /**
     * The JSON key order_notification differs from the field name. The mapper reaches this field
     * only through getNotificaitonItem and setNotificaitonItem, so renaming those accessors breaks
     * reading and writing of this key.
     */
    @JsonField(name = "order_notification")
    private NotificaitonItem notificaitonItem;

    @JsonField(name = "created_date")
    private String createdDate;

    @JsonField(name = "transfer_name")
    private String transfer_name;

    @JsonField(name = "status_type")
    private String statusType;

    @JsonField(name = "status")
    private int status;

    @JsonField(name = "payment_status")
    private int paymentStatus;

    /**
     * This is the only boxed number, so null can mean no rating, as distinct from 0. The mapper
     * keeps a JSON null as null and leaves it out when writing.
     */
    @JsonField(name = "rating")
    private Integer rating;

    /**
     * Object-valued fields stay null until the matching key holds a JSON object, and null ones are
     * left out when the order is written back.
     */
    @JsonField(name = "shipper_avatar")
    private ShipperAvatarItem shipper_avatar;

    @JsonField(name = "transfer_avatar")
    private TransferAvatar transfer_avatar;

    @JsonField(name = "contact_type")
    private ContactType contact_type;

    public ContactType getContact_type() {
        return contact_type;
    }

    /**
     * Stores the given reference as is, so later changes to that ContactType object are visible
     * through this order.
     */
    public void setContact_type(ContactType contact_type) {
        this.contact_type = contact_type;
    }

    /**
     * May return null. Callers must check it before unboxing to int, or a NullPointerException
     * follows.
     */
    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTransfer_name() {
        return transfer_name;
    }

    public void setTransfer_name(String transfer_name) {
        this.transfer_name = transfer_name;
    }

    public TransferAvatar getTransfer_avatar() {
        return transfer_avatar;
    }

    public void setTransfer_avatar(TransferAvatar transfer_avatar) {
        this.transfer_avatar = transfer_avatar;
    }

    public ShipperAvatarItem getShipper_avatar() {
        return shipper_avatar;
    }

    public void setShipper_avatar(ShipperAvatarItem shipper_avatar) {
        this.shipper_avatar = shipper_avatar;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAdmin_id() {
        return admin_id;
    }

    public void setAdmin_id(String admin_id) {
        this.admin_id = admin_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getShipper_id() {
        return shipper_id;
    }

    public void setShipper_id(String shipper_id) {
        this.shipper_id = shipper_id;
    }

    public int getTrader_id() {
        return trader_id;
    }

    public void setTrader_id(int trader_id) {
        this.trader_id = trader_id;
    }

    public int getOrder_time_id() {
        return order_time_id;
    }

    public void setOrder_time_id(int order_time_id) {
        this.order_time_id = order_time_id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getTrader_name() {
        return trader_name;
    }

    public void setTrader_name(String trader_name) {
        this.trader_name = trader_name;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public DetailItem getDetail() {
        return detail;
    }

    public void setDetail(DetailItem detail) {
        this.detail = detail;
    }

    public NotificaitonItem getNotificaitonItem() {
        return notificaitonItem;
    }

    /**
     * The mapper calls this exact name for the "order_notification" key.
     */
    public void setNotificaitonItem(NotificaitonItem notificaitonItem) {
        this.notificaitonItem = notificaitonItem;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getStatusType() {
        return statusType;
    }

    public void setStatusType(String statusType) {
        this.statusType = statusType;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    /**
     * Accepts any int. Values read from payment_status are not checked against any range here.
     */
    public void setPaymentStatus(int paymentStatus) {
        this.paymentStatus = paymentStatus;
    }
}
