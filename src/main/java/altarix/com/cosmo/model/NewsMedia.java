/*
 * Wraps the image object under a news entry's media key; LoganSquare fills it through the getter
 * and setter, and it stays null when the key is absent.
 */
package altarix.com.cosmo.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The media block of a News entry.
 */
@JsonObject
public class NewsMedia {

    @JsonField(name = "image")
    private NewsImage image;

    public NewsImage getImage() {
        return image;
    }

    public void setImage(NewsImage image) {
        this.image = image;
    }
}
