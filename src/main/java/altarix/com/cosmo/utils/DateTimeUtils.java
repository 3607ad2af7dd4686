package altarix.com.cosmo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateTimeUtils {
    /**
     * Re-formats a date string, e.g. "2018-3-7" read as "yyyy-MM-dd" gives "2018-03-07". A value
     * that does not parse is returned as it is.
     */
    public static String formatDate(String value, String inPattern, String outPattern) {
        try {
            SimpleDateFormat in = new SimpleDateFormat(inPattern, Locale.US);
            SimpleDateFormat out = new SimpleDateFormat(outPattern, Locale.US);
            return out.format(in.parse(value));
        } catch (ParseException e) {
            return value;
        }
    }
}
