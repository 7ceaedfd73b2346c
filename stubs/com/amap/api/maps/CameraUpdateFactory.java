// Plain stand-in for AMap's CameraUpdateFactory, written for this app (not the real SDK).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Zoom is clamped to 3..20. */
    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(new CameraPosition(target, WebMercator.clampZoom(zoom)));
    }

    /**
     * Centres on the bounds (the middle in Mercator space) at the largest zoom, clamped to 3..20,
     * at which the bounds fit in width x height pixels less padding on each side. Bounds of a
     * single point get zoom 20.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double west = WebMercator.x(bounds.southwest.longitude);
        double east = WebMercator.x(bounds.northeast.longitude);
        double north = WebMercator.y(bounds.northeast.latitude);
        double south = WebMercator.y(bounds.southwest.latitude);

        double spanX = Math.abs(east - west);
        double spanY = Math.abs(south - north);
        double availableW = Math.max(1, width - 2 * padding);
        double availableH = Math.max(1, height - 2 * padding);

        double zoom = WebMercator.MAX_ZOOM;
        if (spanX > 0) {
            zoom = Math.min(zoom, log2(availableW / (WebMercator.TILE_SIZE * spanX)));
        }
        if (spanY > 0) {
            zoom = Math.min(zoom, log2(availableH / (WebMercator.TILE_SIZE * spanY)));
        }

        LatLng centre = new LatLng(
                WebMercator.latitude((north + south) / 2),
                WebMercator.longitude((west + east) / 2));
        return new CameraUpdate(new CameraPosition(centre, WebMercator.clampZoom((float) zoom)));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
