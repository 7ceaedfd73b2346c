/*
 * Parses one track row: three codes as text and two row indices as integers, which bound the
 * track's points in path_latlng.csv with both ends included.
 */
package com.jalvovia.planner;

import lib.common.util.StringUtils;

/**
 * One row of path_rail.csv: lineCode,fromCode,toCode,startIndex,endIndex, the track between two
 * stations as an inclusive range of path_latlng.csv rows.
 */
public class RailSegment {
    public String lineCode;
    public String fromCode;
    public String toCode;
    public int startIndex;
    public int endIndex;

    public RailSegment(String line) {
        String[] f = StringUtils.splitCsvLine(line);
        lineCode = f[0];
        fromCode = f[1];
        toCode = f[2];
        startIndex = Integer.parseInt(f[3]);
        endIndex = Integer.parseInt(f[4]);
    }
}
