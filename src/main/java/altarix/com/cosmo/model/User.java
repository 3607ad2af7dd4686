package altarix.com.cosmo.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * The logged-in user as login and signup return it, cached by CacheUser as JSON, and the profile
 * that GET /api/profile returns. role 2 is a client, any other role a shipper; first_login 0 means a
 * shipper still has to change the password.
 */
@JsonObject
public class User {

    @JsonField(name = "id")
    private int id;

    @JsonField(name = "token")
    private String token;

    @JsonField(name = "role")
    private int role;

    @JsonField(name = "first_login")
    private int firstLogin;

    @JsonField(name = "fullname")
    private String fullname;

    @JsonField(name = "username")
    private String username;

    @JsonField(name = "phone")
    private String phone;

    @JsonField(name = "email")
    private String email;

    @JsonField(name = "address")
    private String address;

    /**
     * URL of the avatar image, or null when there is none.
     */
    @JsonField(name = "avatar")
    private String avatar;

    @JsonField(name = "staff_code")
    private String staff_code;

    @JsonField(name = "locations")
    private List<LocaitonItem> locaitonItems;

    @JsonField(name = "traders")
    private List<TradersItem> traders;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(int firstLogin) {
        this.firstLogin = firstLogin;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getStaff_code() {
        return staff_code;
    }

    public void setStaff_code(String staff_code) {
        this.staff_code = staff_code;
    }

    public List<LocaitonItem> getLocaitonItems() {
        return locaitonItems;
    }

    public void setLocaitonItems(List<LocaitonItem> locaitonItems) {
        this.locaitonItems = locaitonItems;
    }

    public List<TradersItem> getTraders() {
        return traders;
    }

    public void setTraders(List<TradersItem> traders) {
        this.traders = traders;
    }

    /**
     * Same value as getFullname(); the booking screen reads it under this spelling.
     */
    public String getFullName() {
        return fullname;
    }
}
