/*
 * Parses one transfer row of six integers. The caller passes the row's index, its position in
 * whichever of the two tables it came from, so the same index can stand for different rows in
 * each.
 */
package com.jalvovia.planner;

import lib.common.util.StringUtils;

/**
 * A move from one link onto the next, a row of transferfrom.csv (sorted by fromLink) or
 * transferto.csv (sorted by toLink): fromLink,toLink,type,duration,cost,nextDay. fromLink is the
 * earlier link in travel order. Type 0 stays on the same train; duration is the walking time,
 * applied to the clock when nextDay is not 0. The index is the row position in its own table.
 */
public class Transfer {
    public int index;
    public int fromLink;
    public int toLink;
    public int type;
    public int duration;
    public int cost;
    public int nextDay;

    public Transfer(int index, String line) {
        String[] f = StringUtils.splitCsvLine(line);
        this.index = index;
        // Each field must be an integer; parseInt throws otherwise.
        fromLink = Integer.parseInt(f[0]);
        toLink = Integer.parseInt(f[1]);
        type = Integer.parseInt(f[2]);
        duration = Integer.parseInt(f[3]);
        cost = Integer.parseInt(f[4]);
        nextDay = Integer.parseInt(f[5]);
    }
}
