/*
 * A line holding its code and ordered station ids, either parsed from a row or made empty with
 * only an id.
 */
package com.jalvovia.planner;

import lib.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of line.csv: code,stationIds (";" separated, in line order). The id is the row position.
 */
public class Line2 {
    public int id;
    public String code = "";
    public List<Integer> stationIds = new ArrayList<>();

    /**
     * A line that holds no stations, such as a list's history section.
     */
    public Line2(int id) {
        this.id = id;
    }

    public Line2(int index, String line) {
        String[] f = StringUtils.splitCsvLine(line);
        id = index;
        code = f[0];
        // Every ";" separated part must be an integer or parseInt throws.
        for (String s : StringUtils.split(f[1], ";")) stationIds.add(Integer.parseInt(s));
    }
}
