/*
 * Callback that receives the NotificaitonItem a cancel action applies to.
 */
package altarix.com.cosmo.adapter;

import altarix.com.cosmo.model.NotificaitonItem;

public interface OnClickCancel {
    public void OnClickCancel(NotificaitonItem item);
}
