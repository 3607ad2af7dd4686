/*
 * Single no-argument callback; each implementer decides what an update does.
 */
package altarix.com.cosmo.home.interfaces;

public interface IBookingUpdate {
    void onNeedUpdate();
}
