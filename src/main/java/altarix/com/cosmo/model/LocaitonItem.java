/*
 * Carries one location between the server JSON, mapped by LoganSquare through the annotation
 * names, and the address screens. Server data fills id, full_address and default_flag. A freshly
 * picked place fills description, the coordinates and the typed detail fields, leaving id at 0 and
 * fullAddress null. Any key missing from the input leaves its int at 0 and its string at null.
 */
package altarix.com.cosmo.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A saved location of the user (GET /api/location, profile locations) or a place just picked in the
 * address dialog: the address text, its details and coordinates.
 */
@JsonObject
public class LocaitonItem {

    /**
     * Zero for a place that has only been picked and not yet saved.
     */
    @JsonField(name = "id")
    private int id;

    @JsonField(name = "full_address")
    private String fullAddress;

    /**
     * 1 for the default location, which cannot be removed.
     */
    @JsonField(name = "default_flag")
    private int default_flag;

    /**
     * The picked place's text.
     */
    @JsonField(name = "description")
    private String description;

    /**
     * This and the four detail fields after it hold the form's free text; a box left blank in the
     * address dialog gives an empty string, not null.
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
     * Coordinates are stored as decimal text, written as "" + a double, so a latitude of 1.5 is
     * held as "1.5"; parse before computing with them.
     */
    @JsonField(name = "lat")
    private String lat;

    @JsonField(name = "lng")
    private String lng;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public int getDefault_flag() {
        return default_flag;
    }

    public void setDefault_flag(int default_flag) {
        this.default_flag = default_flag;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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
