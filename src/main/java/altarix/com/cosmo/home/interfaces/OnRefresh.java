/*
 * Single-method callback that carries one boolean flag to the implementer.
 */
package altarix.com.cosmo.home.interfaces;

public interface OnRefresh {
    void onRefresh(boolean isRefresh);
}
