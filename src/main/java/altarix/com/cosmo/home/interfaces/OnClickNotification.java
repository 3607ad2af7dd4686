/*
 * Single-method callback that passes a list position along with its NotificaitonItem.
 */
package altarix.com.cosmo.home.interfaces;

import altarix.com.cosmo.model.NotificaitonItem;

public interface OnClickNotification {
    void OnClickNotification(int postion, NotificaitonItem notificaitonItem);
}
