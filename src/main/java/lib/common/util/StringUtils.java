/*
 * Null-tolerant string checks, locale-fixed formatting, and literal splitting that the line and
 * CSV parsers build on.
 */
package lib.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StringUtils {

    /**
     * True when text holds part; null on either side gives false.
     */
    public static boolean contains(String text, String part) {
        return text != null && part != null && text.contains(part);
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        // Compares by characters, so a StringBuilder and a String holding the same text are equal.
        return a == null ? b == null : b != null && a.toString().equals(b.toString());
    }

    public static String format(String pattern, Object... args) {
        // Locale.US keeps digits and decimal points fixed, so "%.1f" of 1.5 gives "1.5" whatever
        // the device locale.
        return String.format(Locale.US, pattern, args);
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        // Unlike isEmpty, whitespace-only text also counts as blank.
        return s == null || s.trim().isEmpty();
    }

    public static String join(List<String> parts, String separator) {
        return String.join(separator, parts);
    }

    /**
     * Splits on a literal separator, keeping empty fields.
     */
    public static String[] split(String text, String separator) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        int at;
        // The separator is matched as plain text, not as a regex.
        while ((at = text.indexOf(separator, start)) >= 0) {
            parts.add(text.substring(start, at));
            start = at + separator.length();
        }
        // Adding the remainder after the loop keeps a trailing empty field: "a,,b," gives "a", "",
        // "b", "".
        parts.add(text.substring(start));
        return parts.toArray(new String[0]);
    }

    public static String[] splitCsvLine(String line) {
        // The line is trimmed first, so a trailing carriage return or spaces do not stick to the
        // last cell; commas inside quotes are split like any other comma.
        return split(line.trim(), ",");
    }

    public static String[] splitLines(String text) {
        // Empty text gives no lines rather than one empty line; String.split also drops trailing
        // empty lines, and "\r?\n" handles both line-ending styles.
        return text.isEmpty() ? new String[0] : text.split("\r?\n");
    }
}
