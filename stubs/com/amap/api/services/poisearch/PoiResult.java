// Plain stand-in for AMap's PoiResult, written for this app (not the real SDK).
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiResult {
    private final ArrayList<PoiItem> pois;

    PoiResult(ArrayList<PoiItem> pois) {
        this.pois = pois;
    }

    /** The places on the requested page, nearest first when a bound was set. */
    public ArrayList<PoiItem> getPois() {
        return pois;
    }
}
