/*
 * Carries a feedback title and body under the title and content keys. Both are strings that stay
 * null if the caller sets neither, and nothing here checks their length.
 */
package altarix.com.cosmo.model.request;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Request body for a feedback message.
 */
@JsonObject
public class FeedBackRequest {

    @JsonField(name = "title")
    private String title;

    @JsonField(name = "content")
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
