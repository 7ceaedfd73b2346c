/*
 * Minute arithmetic and compact formatting on java.util.Date for the planner.
 */
package com.jalvovia.planner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static Date addMinutes(Date date, int minutes) {
        // The long factor keeps large minute counts from overflowing int milliseconds.
        return new Date(date.getTime() + minutes * 60000L);
    }

    /**
     * "yyyyMMddHHmm", the form every Journey and RouteInfo time takes.
     */
    public static String formatTime(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(date);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * Whole minutes from b to a.
     */
    public static int minutesBetween(Date a, Date b) {
        // Flooring rounds toward earlier times: a 90 seconds before b gives -2, not -1.
        return (int) Math.floorDiv(a.getTime() - b.getTime(), 60000L);
    }
}
