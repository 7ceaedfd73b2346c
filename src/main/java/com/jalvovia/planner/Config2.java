/*
 * Static search state shared by SearchOptions, which fills it from a query key, and the searches
 * that read it. defaultDate and timeMode can be changed for a nested step with pushDate or
 * pushFlag and restored with the matching pop, in reverse order.
 */
package com.jalvovia.planner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The settings of the current search. originStop is where the search starts: the departure
 * station going forward, the arrival station going backward.
 */
public class Config2 {
    public static int originStop = -1;
    public static int destination = -1;
    /** The searched time. */
    public static Date startDate;
    /** Where a new Schedule2 starts; pushDate and popDate move it. */
    public static Date defaultDate;
    /** Boarding must stay within 1440 minutes of it. */
    public static Date dayBoundary;
    /** A local midnight before any searched time, for minutes of the day. */
    public static Date epoch;
    public static boolean isForward = true;
    /** 1 tracks clock times; 0 only sums link and transfer figures. */
    public static int timeMode = 0;
    /** 1 orders by time, 2 by fewest transfers. */
    public static int sortMode = 1;
    public static int maxResults = 5;
    public static String region = "";

    /**
     * Saved earlier values of defaultDate and timeMode; each pop restores the most recent push.
     */
    private static final List<Date> dates = new ArrayList<>();
    private static final List<Integer> flags = new ArrayList<>();

    /**
     * Saturdays, Sundays and holiday.csv days run the weekend timetable. The service day starts at
     * 02:00, so 01:00 on a Saturday still belongs to Friday.
     */
    public static boolean isHoliday(Date date) {
        Calendar day = Calendar.getInstance();
        // Shifting back 120 minutes maps 01:00 Saturday to 23:00 Friday, a weekday, while 03:00
        // Saturday stays Saturday and is a weekend.
        day.setTime(DateUtil.addMinutes(date, -120));
        int weekday = day.get(Calendar.DAY_OF_WEEK);
        // The holiday lookup uses the shifted day, so holiday.csv entries name service days.
        String text = new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime());
        return weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY || TransitData.holidays.contains(text);
    }

    public static void pushDate(Date date) {
        dates.add(defaultDate);
        defaultDate = date;
    }

    public static void popDate() {
        // A pop without an earlier push removes index -1 and throws.
        defaultDate = dates.remove(dates.size() - 1);
    }

    public static void pushFlag(int flag) {
        flags.add(timeMode);
        timeMode = flag;
    }

    public static void popFlag() {
        timeMode = flags.remove(flags.size() - 1);
    }
}
