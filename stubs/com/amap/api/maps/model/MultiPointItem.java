// Plain stand-in for AMap's MultiPointItem, written for this app (not the real SDK).
package com.amap.api.maps.model;

public class MultiPointItem {
    private final LatLng latLng;
    private String title;

    public MultiPointItem(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
