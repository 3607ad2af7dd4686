/*
 * Carries the current password, the new one and its confirmation under their own JSON keys. The
 * field names copy the snake_case keys, so the accessors read getNew_password and
 * getNew_password_confirmation. Nothing here checks that the new password matches its
 * confirmation; both are sent exactly as set.
 */
package altarix.com.cosmo.model.request;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Request body for changing the password: the current one, the new one and its confirmation.
 */
@JsonObject
public class ChangePassRequest {

    @JsonField(name = "password")
    private String password;

    @JsonField(name = "new_password")
    private String new_password;

    @JsonField(name = "new_password_confirmation")
    private String new_password_confirmation;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNew_password() {
        return new_password;
    }

    public void setNew_password(String new_password) {
        this.new_password = new_password;
    }

    public String getNew_password_confirmation() {
        return new_password_confirmation;
    }

    public void setNew_password_confirmation(String new_password_confirmation) {
        this.new_password_confirmation = new_password_confirmation;
    }
}
