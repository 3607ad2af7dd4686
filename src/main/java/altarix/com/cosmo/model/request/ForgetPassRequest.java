/*
 * Sends only the email, under the email key. The address goes out as given, with no format check
 * here.
 */
package altarix.com.cosmo.model.request;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Request body for resetting a forgotten password.
 */
@JsonObject
public class ForgetPassRequest {

    @JsonField(name = "email")
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
