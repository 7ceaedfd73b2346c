/*
 * A plain per-ride holder filled by the planner and read by the route screen; all values are text,
 * empty by default except shownStops.
 */
package com.jalvovia.planner;

import java.util.ArrayList;
import java.util.List;

/**
 * One ride of a Journey: station and line codes, "yyyyMMddHHmm" times, the stops passed between
 * the two ends and their times. fare is "0" for a ride charged with an earlier one.
 */
public class RouteInfo {
    public String fromStation = "";
    public String toStation = "";
    public String departTime = "";
    public String arriveTime = "";
    public String lineCode = "";
    public String routeName = "";
    public String stopCount = "";
    public String fare = "";
    public String transferMinutes = "";
    public String rideMinutes = "";
    /** How many stop rows the route screen shows: "0" when closed. */
    public String shownStops = "0";
    /**
     * stopStations and stopTimes go together: one names each passed stop, the other gives that
     * stop's time.
     */
    public List<String> stopStations = new ArrayList<>();
    public List<String> stopTimes = new ArrayList<>();
}
