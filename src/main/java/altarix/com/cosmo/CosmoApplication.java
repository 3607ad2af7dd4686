package altarix.com.cosmo;

import android.app.Application;

import altarix.com.cosmo.utils.PrefUtils;

/**
 * Sets up the preference store before any screen or service reads it.
 */
public class CosmoApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PrefUtils.init(this);
    }
}
