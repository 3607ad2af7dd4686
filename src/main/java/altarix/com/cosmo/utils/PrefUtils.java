package altarix.com.cosmo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference store. CosmoApplication initialises it; the static savePreferences
 * writes to the same store, so values saved by services are read back through getInstance().
 */
public class PrefUtils {
    private static final String PREFS_NAME = "cosmo_prefs";
    private static PrefUtils instance;

    private final SharedPreferences preferences;

    private PrefUtils(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new PrefUtils(context);
    }

    public static PrefUtils getInstance() {
        return instance;
    }

    public static void savePreferences(Context context, String key, String value) {
        context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }

    /**
     * "" when the key was never stored.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
