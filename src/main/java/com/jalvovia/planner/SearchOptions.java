/*
 * Turns a query key into search settings: it strips the city code, reads the type and sort digits
 * from the end, finds the two stations whose codes form the middle, and sets direction, ends and
 * start times in Config2.
 */
package com.jalvovia.planner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Reads a query key, city + "yyyyMMddHHmm" + departure code + arrival code + "V0" + search type +
 * option (upper case), into Config2. Types 0 (depart), 2 (first train) and 4 (now) search forward
 * with RoutePlanner; 1 (arrive) and 3 (last train) backward with RouteFinder. Option 1 orders by
 * time, 2 by transfers.
 */
public class SearchOptions {
    public static boolean usePlanner = true;

    public static void setQueryKey(String key) {
        String rest = key.substring(TransitData.currentCity.code.length());
        // The last two characters are the search type and the sort option, read as digits.
        int type = rest.charAt(rest.length() - 2) - '0';
        Config2.sortMode = rest.charAt(rest.length() - 1) - '0';
        // Characters 0 to 11 are the time; the last four ("V0", type, option) are cut, leaving the
        // joined departure and arrival codes.
        String codes = rest.substring(12, rest.length() - 4);
        Station2 from = null;
        Station2 to = null;
        for (Station2 a : TransitData.stations) {
            for (Station2 b : TransitData.stations) {
                // Every pair is tried, because the joined codes carry no separator.
                if (codes.equals((a.code + b.code).toUpperCase())) {
                    from = a;
                    to = b;
                }
            }
        }
        usePlanner = type == 0 || type == 2 || type == 4;
        Config2.isForward = usePlanner;
        // Going backward, the search starts from the arrival station and ends at the departure.
        Config2.originStop = usePlanner ? from.id : to.id;
        Config2.destination = usePlanner ? to.id : from.id;

        Calendar time = Calendar.getInstance();
        try {
            time.setTime(new SimpleDateFormat("yyyyMMddHHmm", Locale.US).parse(rest.substring(0, 12)));
        } catch (ParseException e) {
            throw new IllegalArgumentException(key, e);
        }
        // The service day starts at 02:00: the first train is searched from there, the last train
        // back from the minute before the next day's start, which still belongs to the chosen day.
        if (type == 2 || type == 3) {
            time.set(Calendar.HOUR_OF_DAY, 2);
            time.set(Calendar.MINUTE, 0);
            if (type == 3) {
                time.add(Calendar.DATE, 1);
                time.add(Calendar.MINUTE, -1);
            }
        }
        Date date = time.getTime();
        Config2.startDate = date;
        Config2.defaultDate = date;
        Config2.dayBoundary = date;
        // epoch is midnight two days before the adjusted date; for a last-train search that date
        // is already the next day, so epoch falls one day before the chosen day.
        time.set(Calendar.HOUR_OF_DAY, 0);
        time.set(Calendar.MINUTE, 0);
        time.add(Calendar.DATE, -2);
        Config2.epoch = time.getTime();
    }
}
