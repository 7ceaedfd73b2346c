/*
 * Turns a version string into its display label by prefixing "v".
 */
package lib.common.util;

public class TextFormatter {

    /**
     * A version number as shown in lists: "12" gives "v12".
     */
    public static String format(String version) {
        return "v" + version;
    }
}
