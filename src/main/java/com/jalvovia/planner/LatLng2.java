/*
 * A coordinate pair, built directly or parsed from a two-field row whose values must be numeric or
 * parseDouble throws.
 */
package com.jalvovia.planner;

import lib.common.util.StringUtils;

/**
 * One row of path_latlng.csv: latitude,longitude.
 */
public class LatLng2 {
    public double latitude;
    public double longitude;

    public LatLng2(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LatLng2(String line) {
        String[] f = StringUtils.splitCsvLine(line);
        latitude = Double.parseDouble(f[0]);
        longitude = Double.parseDouble(f[1]);
    }
}
