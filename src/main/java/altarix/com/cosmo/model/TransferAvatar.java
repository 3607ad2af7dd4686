package altarix.com.cosmo.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The avatar of the person that brings an order back.
 */
@JsonObject
public class TransferAvatar {

    /**
     * Image URL; null or a non-empty URL.
     */
    @JsonField(name = "avatar")
    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
