// Plain stand-in for AMap's Polyline, written for this app (not the real SDK).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line on the map, fixed to the values its PolylineOptions had when it was added. */
public final class Polyline {
    private final List<LatLng> points;
    private final int color;
    private final float width;

    public Polyline(PolylineOptions options) {
        this.points = options.getPoints();
        this.color = options.getColor();
        this.width = options.getWidth();
    }

    /** A copy of the points, in the order they were added. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
