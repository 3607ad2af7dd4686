/*
 * Carries the account fields, the device's push token and id, and the picked location's details as
 * JSON under the annotated keys, read through the getters. Every field is a string, so whatever
 * the caller does not set stays null. For login, the caller sets only the four fields named above
 * and leaves the rest null. The location block from house_street_number to lng uses the same keys
 * as AddAddressRequest and EditRequest.
 */
package altarix.com.cosmo.model.request;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Request body for signup and login. Login sends only username, password, push_token and device_id.
 */
@JsonObject
public class SignUpRequest {

    /**
     * The Java name userName differs from the key username. The server sees only the JSON key, so
     * renaming the field leaves the body unchanged, while changing the annotation does not.
     */
    @JsonField(name = "username")
    private String userName;

    @JsonField(name = "password")
    private String password;

    /**
     * Sent under password_confirmation; nothing here checks that it equals password.
     */
    @JsonField(name = "password_confirmation")
    private String passwordConfirm;

    @JsonField(name = "fullname")
    private String fullname;

    @JsonField(name = "email")
    private String email;

    @JsonField(name = "phone")
    private String phone;

    /**
     * Free text of the place; its structured parts and coordinates come after the device fields.
     */
    @JsonField(name = "address")
    private String address;

    /**
     * The Java names pushToken and deviceId map to push_token and device_id, and only those keys
     * reach the server.
     */
    @JsonField(name = "push_token")
    private String pushToken;

    @JsonField(name = "device_id")
    private String deviceId;

    /**
     * Start of the structured location block, in the same order and with the same keys as
     * AddAddressRequest after its address field.
     */
    @JsonField(name = "house_street_number")
    private String houseStreetNumber;

    @JsonField(name = "building")
    private String building;

    @JsonField(name = "block")
    private String block;

    @JsonField(name = "unit_number")
    private String unitNumber;

    @JsonField(name = "company_name")
    private String companyName;

    @JsonField(name = "notes")
    private String notes;

    /**
     * Latitude and longitude go out as strings, so the caller formats them; for example, 1.3521
     * and 103.8198 become "1.3521" and "103.8198".
     */
    @JsonField(name = "lat")
    private String lat;

    @JsonField(name = "lng")
    private String lng;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPasswordConfirm() {
        return passwordConfirm;
    }

    public void setPasswordConfirm(String passwordConfirm) {
        this.passwordConfirm = passwordConfirm;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getHouseStreetNumber() {
        return houseStreetNumber;
    }

    public void setHouseStreetNumber(String houseStreetNumber) {
        this.houseStreetNumber = houseStreetNumber;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public String getUnitNumber() {
        return unitNumber;
    }

    public void setUnitNumber(String unitNumber) {
        this.unitNumber = unitNumber;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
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
}
