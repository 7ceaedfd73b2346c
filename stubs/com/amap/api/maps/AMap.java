// Plain stand-in for AMap's AMap, written for this app (not the real SDK).
package com.amap.api.maps;

import android.location.Location;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MultiPointOverlay;
import com.amap.api.maps.model.MultiPointOverlayOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * What one MapView shows: camera, markers, polylines and multi-point overlays. Every change
 * asks the view to redraw. There is no location source, so the location listener is never
 * called.
 */
public final class AMap {
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<MultiPointOverlay> overlays = new ArrayList<>();

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10f);
    private int mapType = 1;
    private String mapLanguage;
    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle;
    private OnMyLocationChangeListener myLocationChangeListener;

    AMap(View view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        redraw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        redraw();
        return polyline;
    }

    public MultiPointOverlay addMultiPointOverlay(MultiPointOverlayOptions options) {
        MultiPointOverlay overlay = new MultiPointOverlay(options, this::redraw);
        overlays.add(overlay);
        redraw();
        return overlay;
    }

    /** Removes all markers, polylines and overlays. The camera stays where it is. */
    public void clear() {
        markers.clear();
        polylines.clear();
        overlays.clear();
        redraw();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        if (update == null) {
            return;
        }
        camera = update.position;
        redraw();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The language is only stored, because nothing here draws labels; the real AMap switches its
     * map labels to it.
     */
    public void setMapLanguage(String language) {
        this.mapLanguage = language;
    }

    public void setMapType(int type) {
        this.mapType = type;
        redraw();
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * Only stored: no location dot is drawn, unlike the real AMap.
     */
    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        this.myLocationChangeListener = listener;
    }

    /** Every marker added since the last clear, in order (copy). */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    /** Every polyline added since the last clear, in order (copy). */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Every overlay added since the last clear, in order (copy). */
    public List<MultiPointOverlay> getMultiPointOverlays() {
        return new ArrayList<>(overlays);
    }

    private void redraw() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.invalidate();
        } else {
            view.postInvalidate();
        }
    }
}
