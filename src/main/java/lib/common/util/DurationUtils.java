/*
 * Formats a minute count as hours and two-digit minutes; hours are not wrapped at a day, so 1500
 * gives "25:00".
 */
package lib.common.util;

public class DurationUtils {

    /**
     * 95 gives "1:35", 35 gives "0:35".
     */
    public static String formatMinutes(int minutes) {
        return StringUtils.format("%d:%02d", minutes / 60, minutes % 60);
    }
}
