/*
 * Callback that passes a position, an int status and the Order; NewOrderFragment implements it
 * inline and reads only the Order.
 */
package altarix.com.cosmo.home.interfaces;

import altarix.com.cosmo.model.Order;

public interface OnClickOrderITem {
    void OnClickOder(int postion, int status, Order order);
}
