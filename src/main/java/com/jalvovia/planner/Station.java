/*
 * Parses one uno row into eight text fields by position; coordinates and map positions stay
 * strings and are not checked as numbers here.
 */
package com.jalvovia.planner;

import lib.common.util.StringUtils;

/**
 * One "uno" row of uno.csv, a station, line or walkway by code:
 * code,kind,lineCode,color,latitude,longitude,mapX,mapY. Kind "WW" marks a walkway.
 */
public class Station {
    public String code;
    public String kind;
    public String lineCode;
    public String color;
    public String latitude;
    public String longitude;
    public String mapX;
    public String mapY;

    public Station(String line) {
        // A row with fewer than eight fields throws.
        String[] f = StringUtils.splitCsvLine(line);
        code = f[0];
        kind = f[1];
        lineCode = f[2];
        color = f[3];
        latitude = f[4];
        longitude = f[5];
        mapX = f[6];
        mapY = f[7];
    }
}
