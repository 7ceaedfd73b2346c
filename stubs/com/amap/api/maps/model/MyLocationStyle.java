// Plain stand-in for AMap's MyLocationStyle, written for this app (not the real SDK).
package com.amap.api.maps.model;

/** Settings are only kept; this stand-in has no location layer. */
public final class MyLocationStyle {
    private long interval = 1000;
    private int myLocationType;

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }
}
