/*
 * Static orderings for the planner's search types, each built as a chain where the first field
 * that differs decides and later fields only break ties. All of them reduce to the int compare, so
 * callers can rely on the exact values -1, 0 and 1 and not just the sign.
 */
package com.jalvovia.planner;

import java.util.List;

/**
 * Every comparison answers -1, 0 or 1. Schedules are ordered by total minutes (ride plus wait),
 * or by transfers first when Config2.sortMode is 2; the other orders break ties so that distinct
 * keys never compare equal in a tree.
 */
public class Comparators {

    public static int compare(int a, int b) {
        return Integer.signum(Integer.compare(a, b));
    }

    public static int compare(Leg a, Leg b) {
        int c = compare(a.nodeIndex, b.nodeIndex);
        return c != 0 ? c : compare(a.stopIndex, b.stopIndex);
    }

    public static int compare(Schedule2 a, Schedule2 b) {
        // Total minutes are ride duration plus delay: for a at 30+5 with 2 transfers and b at 40+0
        // with 1, sortMode 1 puts a first (35 < 40) while sortMode 2 puts b first (1 < 2).
        int time = compare(a.duration + a.delay, b.duration + b.delay);
        int transfers = compare(a.transfers, b.transfers);
        int c = Config2.sortMode == 2 ? (transfers != 0 ? transfers : time) : (time != 0 ? time : transfers);
        return c != 0 ? c : compare(a.cost, b.cost);
    }

    public static int compare(Query a, Query b) {
        return compare(a.summary, b.summary);
    }

    private static int compare(Criterion a, Criterion b) {
        int c = compare(a.linkIndex, b.linkIndex);
        return c != 0 ? c : compare(a.transferIndex, b.transferIndex);
    }

    /**
     * The candidate's own index is left out, so a label can be found again from its link's set.
     */
    public static int compare(Candidate a, Candidate b) {
        int c = compare(a.query, b.query);
        return c != 0 ? c : compare(a.query.criteria, b.query.criteria);
    }

    public static int compare(Request a, Request b) {
        int c = compare(a.query, b.query);
        // A shorter constraint list sorts first when queries tie; only lists of equal length are
        // compared item by item, so the loop never reads past either list.
        if (c == 0) c = compare(a.constraints.size(), b.constraints.size());
        for (int i = 0; c == 0 && i < a.constraints.size(); i++) {
            c = compare(a.constraints.get(i), b.constraints.get(i));
        }
        return c;
    }

    private static int compare(Route a, Route b) {
        int c = compare(a.startIndex, b.startIndex);
        // Same pattern as for requests: start index, then length, then each index in order.
        if (c == 0) c = compare(a.indices.size(), b.indices.size());
        for (int i = 0; c == 0 && i < a.indices.size(); i++) {
            c = compare(a.indexAt(i), b.indexAt(i));
        }
        return c;
    }

    public static int compare(PathPair a, PathPair b) {
        int c = compareSecondary(a, b);
        // The route breaks ties between equally good paths, so two different routes never compare
        // equal.
        return c != 0 ? c : compare(a.route, b.route);
    }

    /**
     * The quality of two paths.
     */
    public static int compareSecondary(PathPair a, PathPair b) {
        return compare(a.path.summary, b.path.summary);
    }

    /**
     * The shape of two paths: the same ways boarded at the same stations compare equal.
     */
    public static int compareTertiary(PathPair a, PathPair b) {
        List<Leg> x = a.path.steps;
        List<Leg> y = b.path.steps;
        // Length first, so a path with fewer steps sorts first whatever its legs are.
        int c = compare(x.size(), y.size());
        for (int i = 0; c == 0 && i < x.size(); i++) {
            c = compare(x.get(i), y.get(i));
        }
        return c;
    }

    public static int compare(Segment a, Segment b) {
        int c = compare(a.path.summary, b.path.summary);
        if (c == 0) c = compare(a.pathIndex, b.pathIndex);
        if (c == 0) c = compare(a.startHop, b.startHop);
        if (c == 0) c = compare(a.endHop, b.endHop);
        return c != 0 ? c : compare(a.station, b.station);
    }

    /**
     * Earliest arrival first going forward, latest departure first going backward, then the
     * shorter trip and the fewer transfers.
     */
    public static int compare(Journey a, Journey b) {
        // The times are fixed-width "yyyyMMddHHmm" text, so string order is time order; going
        // backward the arguments are swapped so the later departure sorts first.
        int c = Config2.isForward ? Integer.signum(a.arriveTime.compareTo(b.arriveTime))
                : Integer.signum(b.departTime.compareTo(a.departTime));
        // totalMinutes and transferCount are decimal text, parsed on every comparison.
        if (c == 0) c = compare(Integer.parseInt(a.totalMinutes), Integer.parseInt(b.totalMinutes));
        return c != 0 ? c : compare(Integer.parseInt(a.transferCount), Integer.parseInt(b.transferCount));
    }

    /**
     * Cheapest by cost (ride minutes plus a cost for each transfer) first.
     */
    public static int compareByCost(Journey a, Journey b) {
        int c = compare(Integer.parseInt(a.cost), Integer.parseInt(b.cost));
        // Equal costs fall back to the time ordering above, which follows Config2.isForward.
        return c != 0 ? c : compare(a, b);
    }
}
