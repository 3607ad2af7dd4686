/*
 * Single no-argument callback; each implementer chooses what to do when it fires.
 */
package altarix.com.cosmo.home.interfaces;

public interface UpdateTraderAccout {
    void OnUpdate();
}
