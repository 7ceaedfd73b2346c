/*
 * A plain result holder whose times and figures are kept as text and parsed where compared; every
 * field starts empty, and legs holds one RouteInfo per ride.
 */
package com.jalvovia.planner;

import java.util.ArrayList;
import java.util.List;

/**
 * One search result. Times are "yyyyMMddHHmm"; figures are decimal text.
 */
public class Journey {
    public String number = "";
    public String departTime = "";
    public String arriveTime = "";
    public String totalMinutes = "";
    public String rideMinutes = "";
    public String waitMinutes = "";
    public String cost = "";
    public String fare = "";
    public String transferCount = "";
    public List<RouteInfo> legs = new ArrayList<>();
}
