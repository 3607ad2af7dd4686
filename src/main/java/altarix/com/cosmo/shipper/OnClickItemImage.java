/*
 * Callback for a click on an item image, given its position.
 */
package altarix.com.cosmo.shipper;

public interface OnClickItemImage {
    void OnClick(int pos);
}
