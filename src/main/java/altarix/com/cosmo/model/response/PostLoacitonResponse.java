package altarix.com.cosmo.model.response;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Reply of postLocation; only code and msg.
 */
@JsonObject
public class PostLoacitonResponse extends CosmoResponse {
}
