/*
 * Holds a news entry parsed from JSON by LoganSquare. Each field maps to the JSON key in its
 * annotation and stays null when that key is absent.
 */
package altarix.com.cosmo.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A news entry: title, description and HTML content, its date and an optional image.
 */
@JsonObject
public class News {

    @JsonField(name = "title")
    private String title;

    @JsonField(name = "description")
    private String description;

    @JsonField(name = "content")
    private String content;

    /**
     * Kept as the server's text with no date parsing, so any formatting or sorting by date must
     * parse it first.
     */
    @JsonField(name = "created_at")
    private String created_at;

    /**
     * Null when the entry has no image.
     */
    @JsonField(name = "media")
    private NewsMedia media;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public NewsMedia getMedia() {
        return media;
    }

    public void setMedia(NewsMedia media) {
        this.media = media;
    }
}
