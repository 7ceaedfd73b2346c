/*
 * Formats epoch milliseconds as a year-month-day date in the default time zone, giving an empty
 * string for null.
 */
package lib.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    public static String format(Long millis) {
        // Creating a new SimpleDateFormat on each call avoids sharing that class, which is not
        // thread-safe, between callers.
        return millis == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }
}
