package altarix.com.cosmo.model.response;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Reply of a profile edit; only code and msg.
 */
@JsonObject
public class EditResponse extends CosmoResponse {
}
