/*
 * Parses one station row: the id comes from the caller's row index, the code is text, and both
 * flags must be integers or parseInt throws.
 */
package com.jalvovia.planner;

import lib.common.util.StringUtils;

/**
 * One row of station.csv: code,transferFlag,hubFlag. The id is the row position.
 */
public class Station2 {
    public int id;
    public String code;
    public int transferFlag;
    public int hubFlag;

    public Station2(int index, String line) {
        String[] f = StringUtils.splitCsvLine(line);
        id = index;
        code = f[0];
        transferFlag = Integer.parseInt(f[1]);
        hubFlag = Integer.parseInt(f[2]);
    }
}
