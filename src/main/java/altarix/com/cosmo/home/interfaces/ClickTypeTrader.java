/*
 * Single-method callback that delivers a TradersItem together with its list position.
 */
package altarix.com.cosmo.home.interfaces;

import altarix.com.cosmo.model.TradersItem;

public interface ClickTypeTrader {
    void OnClickTypeTrader(TradersItem tradersItem, int postion);
}
