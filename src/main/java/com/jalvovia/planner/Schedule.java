/*
 * One timed run of a link, built from a two-number timetable row or from explicit values; minutes
 * past 1440 mean after midnight, so 00:30 the next morning is 1470.
 */
package com.jalvovia.planner;

/**
 * One run over a link: departure and arrival in minutes of the service day (past 1440 after
 * midnight). index is the timetable row, or -1 for a run made up for a link without a timetable.
 */
public class Schedule {
    public int index;
    public int linkIndex = -1;
    public int departure;
    public int arrival;

    public Schedule(int index, int[] row) {
        this.index = index;
        departure = row[0];
        arrival = row[1];
    }

    public Schedule(int index, int linkIndex, int departure, int arrival) {
        this.index = index;
        this.linkIndex = linkIndex;
        this.departure = departure;
        this.arrival = arrival;
    }
}
