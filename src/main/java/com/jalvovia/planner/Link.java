/*
 * Parses one link row: all thirteen fields are integers, read into an array and then copied to
 * named fields by position.
 */
package com.jalvovia.planner;

import lib.common.util.StringUtils;

/**
 * One ride between two neighbouring stations on a way, a row of link.csv:
 * fromStation,toStation,wayIndex,duration,cost,transferFromStart,transferFromEnd,
 * transferToStart,transferToEnd,weekdayFirst,weekdayLast,weekendFirst,weekendLast.
 * The ranges are inclusive row ranges of transferfrom.csv (transfers leaving this link) and
 * transferto.csv (transfers arriving on it), and of weekday.csv and weekend.csv; -1 means none.
 */
public class Link {
    public int index;
    public int fromStation;
    public int toStation;
    public int wayIndex;
    public int duration;
    public int cost;
    public int transferFromStart;
    public int transferFromEnd;
    public int transferToStart;
    public int transferToEnd;
    public int weekdayFirst;
    public int weekdayLast;
    public int weekendFirst;
    public int weekendLast;

    public Link(int index, String line) {
        int[] f = new int[13];
        String[] cells = StringUtils.splitCsvLine(line);
        // Cells past the thirteenth are ignored; fewer than thirteen cells, or a non-integer cell,
        // throw.
        for (int i = 0; i < f.length; i++) f[i] = Integer.parseInt(cells[i]);
        this.index = index;
        fromStation = f[0];
        toStation = f[1];
        wayIndex = f[2];
        duration = f[3];
        cost = f[4];
        // A range such as start 4, end 6 covers rows 4, 5 and 6 of transferfrom.csv.
        transferFromStart = f[5];
        transferFromEnd = f[6];
        transferToStart = f[7];
        transferToEnd = f[8];
        // Same inclusive row ranges, in the weekday and weekend timetables.
        weekdayFirst = f[9];
        weekdayLast = f[10];
        weekendFirst = f[11];
        weekendLast = f[12];
    }
}
