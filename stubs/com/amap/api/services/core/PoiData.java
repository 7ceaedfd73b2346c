// Plain helper for this app's stand-in of AMap's search classes (not part of the real SDK).
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The places that the stand-in searches answer from: pois.csv next to this class on the class
 * path, UTF-8, columns city,category,name,address,latitude,longitude. Fields hold no commas and
 * no quotes. A first line starting with "city," is a header; blank or malformed lines are
 * skipped. Read once, on first use.
 */
public final class PoiData {
    public static final class Row {
        public final String city;
        public final String category;
        public final String name;
        public final String address;
        public final double latitude;
        public final double longitude;

        Row(String city, String category, String name, String address, double latitude, double longitude) {
            this.city = city;
            this.category = category;
            this.name = name;
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    private static final double EARTH_RADIUS_METERS = 6371000.0;

    private static List<Row> rows;

    private PoiData() {
    }

    /** All rows in file order. Throws IllegalStateException if pois.csv is not on the class path. */
    public static synchronized List<Row> rows() {
        if (rows == null) {
            rows = Collections.unmodifiableList(load());
        }
        return rows;
    }

    /** Great-circle (haversine) distance in metres. */
    public static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    private static List<Row> load() {
        List<Row> result = new ArrayList<>();
        InputStream in = PoiData.class.getResourceAsStream("pois.csv");
        if (in == null) {
            throw new IllegalStateException("pois.csv is not on the class path next to " + PoiData.class.getName());
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            boolean first = true;
            while ((line = reader.readLine()) != null) {
                if (first) {
                    first = false;
                    if (line.startsWith("\uFEFF")) {
                        line = line.substring(1);
                    }
                    if (line.startsWith("city,")) {
                        continue;
                    }
                }
                Row row = parse(line);
                if (row != null) {
                    result.add(row);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read pois.csv", e);
        }
        return result;
    }

    private static Row parse(String line) {
        String[] f = line.split(",", -1);
        if (f.length != 6) {
            return null;
        }
        try {
            return new Row(f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim(),
                    Double.parseDouble(f[4].trim()), Double.parseDouble(f[5].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
