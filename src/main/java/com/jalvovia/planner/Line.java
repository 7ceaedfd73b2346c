/*
 * Parses one way row: the first four fields by position, and the last as a ";" separated list of
 * station ids in order.
 */
package com.jalvovia.planner;

import lib.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One way (a line in one direction) of way.csv: line2Index,name,type,waitTime,stationIds.
 * Type 0 is a way without its own timetable, such as a walkway. The id is the row position.
 */
public class Line {
    public int id;
    public int line2Index;
    public String name;
    public int type;
    public int waitTime;
    public List<Integer> stationIds = new ArrayList<>();

    public Line(int index, String line) {
        String[] f = StringUtils.splitCsvLine(line);
        // The id is the row index given by the caller, not a field of the row.
        id = index;
        line2Index = Integer.parseInt(f[0]);
        name = f[1];
        type = Integer.parseInt(f[2]);
        waitTime = Integer.parseInt(f[3]);
        for (String s : StringUtils.split(f[4], ";")) stationIds.add(Integer.parseInt(s));
    }
}
