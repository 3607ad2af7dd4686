/*
 * Single-method callback that carries two ints, an action code and a position.
 */
package altarix.com.cosmo.home.interfaces;

public interface OnClickRemoveTraders {
    void OnRemove(int action, int positon);
}
