/*
 * Callback that receives the NotificaitonItem an agree action applies to.
 */
package altarix.com.cosmo.adapter;

import altarix.com.cosmo.model.NotificaitonItem;

public interface OnClickAgree {
    public void OnClickAgree(NotificaitonItem item);
}
