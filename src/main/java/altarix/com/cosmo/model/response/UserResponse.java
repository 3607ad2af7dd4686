package altarix.com.cosmo.model.response;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import altarix.com.cosmo.model.User;

/**
 * Reply of login and signup: data holds the user with its token.
 */
@JsonObject
public class UserResponse extends CosmoResponse {

    @JsonField(name = "data")
    private User data;

    public User getData() {
        return data;
    }

    public void setData(User data) {
        this.data = data;
    }
}
