package altarix.com.cosmo.model.response;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Reply of a feedback message; only code and msg.
 */
@JsonObject
public class FeedbackResponse extends CosmoResponse {
}
