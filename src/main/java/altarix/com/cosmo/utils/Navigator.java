package altarix.com.cosmo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts screens. Fragment hosts (BaseActivity.startFirstFragment) read the fragment key from
 * the "FRAGMENT_CLASS_NAME_START" extra.
 */
public class Navigator {
    public static final String FRAGMENT_CLASS_NAME_START = "FRAGMENT_CLASS_NAME_START";
    private static Navigator instance;

    public static Navigator getInstance() {
        if (instance == null) {
            instance = new Navigator();
        }
        return instance;
    }

    public void startActivity(Context context, Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        start(context, intent);
    }

    /**
     * The intent names the host activity and carries the caller's flags; the key must be one
     * FragmentProvider knows.
     */
    public void startFragmentIntent(Context context, String fragmentKey, Intent intent, Bundle extras) {
        intent.putExtra(FRAGMENT_CLASS_NAME_START, fragmentKey);
        if (extras != null) {
            intent.putExtras(extras);
        }
        start(context, intent);
    }

    private void start(Context context, Intent intent) {
        // Outside an activity (e.g. the application context) a new task is required.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
