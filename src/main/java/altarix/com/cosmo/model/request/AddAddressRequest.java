/*
 * Carries the fields of a new location to the server as JSON, each private field written through
 * its getter under the snake_case key in its annotation. A caller fills it with setters before the
 * request, and any string left unset stays null. The same address keys appear in EditRequest and
 * SignUpRequest, so changing a key here usually means changing it there too.
 */
package altarix.com.cosmo.model.request;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Request body for adding a location: the place text, its coordinates and details.
 */
@JsonObject
public class AddAddressRequest {

    /**
     * Free text of the place, kept apart from the structured house, building, block and unit
     * fields that follow.
     */
    @JsonField(name = "address")
    private String address;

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
     * Coordinates go out as strings rather than numbers, so the caller picks their format; for
     * example, String.valueOf of a latitude of 1.3521 gives "1.3521".
     */
    @JsonField(name = "lat")
    private String lat;

    @JsonField(name = "lng")
    private String lng;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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
