/*
 * Formats an integer price with dots as thousands separators by grouping with English commas and
 * then replacing them, e.g. 1234567 becomes "1.234.567".
 */
package altarix.com.cosmo.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Utils {
    public static String getFullPriceString(int price) {
        DecimalFormat formatter = new DecimalFormat("###,###,###");
        DecimalFormatSymbols dfSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        formatter.setDecimalFormatSymbols(dfSymbols);
        return formatter.format(price).replaceAll(",",".");
    }
}
