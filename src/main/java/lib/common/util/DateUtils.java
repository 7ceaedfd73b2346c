/*
 * Date formatting and parsing with fixed patterns, using Locale.US for every compact form so the
 * output is plain ASCII digits whatever the device locale.
 */
package lib.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Uses the device locale at class loading, so weekday names follow that language.
     */
    public static SimpleDateFormat dayFormatter = new SimpleDateFormat("EEE MM/dd", Locale.getDefault());

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static String formatDate(Date date) {
        return format(date, "yyyyMMdd");
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    public static String formatDefault(Date date) {
        return format(date, "HH:mm");
    }

    public static String formatCompact(Date date) {
        return format(date, "yyyyMMddHHmm");
    }

    /**
     * Reads "yyyyMMdd" or "yyyyMMddHHmm".
     */
    public static Date parseDate(String text) {
        try {
            // Text of eight characters or fewer reads as a day at midnight; longer text reads as a
            // minute.
            return new SimpleDateFormat(text.length() > 8 ? "yyyyMMddHHmm" : "yyyyMMdd", Locale.US).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    /**
     * Minutes from a to b.
     */
    public static int minutesBetween(Date a, Date b) {
        // Division truncates toward zero, so b 90 seconds before a gives -1, not -2.
        return (int) ((b.getTime() - a.getTime()) / 60000);
    }

    /**
     * Compares the calendar days only: -1, 0 or 1.
     */
    public static int compareDays(Date a, Date b) {
        // Fixed-width yyyyMMdd text sorts like the days it names, so time of day is ignored.
        return Integer.signum(formatDate(a).compareTo(formatDate(b)));
    }
}
