/*
 * Parses one fare table and looks fares up by the stations' positions in stationNames, reading a
 * flat row-major matrix.
 */
package com.jalvovia.planner;

import lib.common.util.StringUtils;

import java.util.Arrays;
import java.util.List;

/**
 * One fare table of fare.csv: lineNames,stationNames,fixedFare,fares. Lists are ";" separated;
 * fares is the stationNames x stationNames matrix by rows. A non-blank fixedFare replaces the table.
 */
public class Fare {
    public List<String> lineNames;
    public List<String> stationNames;
    public String fixedFare;
    private float[] fares;

    public Fare(String line) {
        String[] f = StringUtils.splitCsvLine(line);
        lineNames = Arrays.asList(StringUtils.split(f[0], ";"));
        stationNames = Arrays.asList(StringUtils.split(f[1], ";"));
        fixedFare = f[2];
        // An empty fare field gives no cells rather than one empty cell that parseFloat would
        // reject.
        String[] cells = f[3].isEmpty() ? new String[0] : StringUtils.split(f[3], ";");
        fares = new float[cells.length];
        for (int i = 0; i < cells.length; i++) fares[i] = Float.parseFloat(cells[i]);
    }

    /**
     * A station missing from the table (-1) gives 0.
     */
    public float lookup(int from, int to) {
        if (from < 0 || to < 0) return 0;
        // Row from, column to: with 3 stations, from 1 to 2 reads cell 1*3+2 = 5.
        return fares[from * stationNames.size() + to];
    }
}
