/*
 * Callback pair: one method receives a date as a String, the other receives a position.
 */
package altarix.com.cosmo.home.interfaces;

public interface OnClickGetDate {
    void OnGetDate(String date);

    void OnShowDatePopup(int postion);
}
