package altarix.com.cosmo.model.response;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The reply envelope: code 200 is success, 401 an unknown or missing login, anything else a failure
 * explained by msg. Subclasses add their data key.
 */
@JsonObject
public class CosmoResponse {

    @JsonField(name = "code")
    private int code;

    @JsonField(name = "msg")
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
