/*
 * A one-method callback that hands an int position to its implementer.
 */
package altarix.com.cosmo.home.interfaces;

public interface OnClickCancle {
    void OnClickCancle(int postion);
}
