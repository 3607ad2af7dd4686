package altarix.com.cosmo.utils;

import android.util.Log;

/**
 * Log lines through android.util.Log; a null message (e.g. a server msg) is logged as "null".
 */
public class WriteLog {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
