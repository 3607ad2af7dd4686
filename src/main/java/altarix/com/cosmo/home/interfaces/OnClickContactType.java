package altarix.com.cosmo.home.interfaces;

import altarix.com.cosmo.model.response.ContactTypeItem;

/**
 * Single-method callback that hands one ContactTypeItem to the implementer.
 */
public interface OnClickContactType {
    void OnClickContactType(ContactTypeItem tradersItem);
}
