package altarix.com.cosmo.model.request;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Request body of postLocation, which the app does not call; it sends no fields.
 */
@JsonObject
public class LocationRequest {
}
