// Plain stand-in for AMap's MapView, written for this app (not the real SDK).
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MultiPointItem;
import com.amap.api.maps.model.MultiPointOverlay;
import com.amap.api.maps.model.Polyline;

import java.util.List;

/**
 * Draws its AMap plainly: no tiles, just a light background with the polylines, overlay points
 * and markers, projected with Web Mercator around the camera target at the camera zoom.
 */
public class MapView extends View {
    private static final String KEY_LAT = "com.amap.stub.camera.lat";
    private static final String KEY_LNG = "com.amap.stub.camera.lng";
    private static final String KEY_ZOOM = "com.amap.stub.camera.zoom";

    private static final int BACKGROUND = 0xFFF2EFE9;
    private static final int MARKER_RED = 0xFFE53935;
    private static final int POINT_BLUE = 0xFF1E88E5;

    private final AMap map = new AMap(this);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Path path = new Path();

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        dotPaint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
    }

    /** The same AMap every time. */
    public AMap getMap() {
        return map;
    }

    /** Restores the camera that onSaveInstanceState stored, if any. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
            LatLng target = new LatLng(savedInstanceState.getDouble(KEY_LAT), savedInstanceState.getDouble(KEY_LNG));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, savedInstanceState.getFloat(KEY_ZOOM)));
        }
    }

    /**
     * Empty, as are onPause and onDestroy; the real MapView resumes, pauses and frees its map
     * rendering in these calls.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            return;
        }
        CameraPosition camera = map.getCameraPosition();
        outState.putDouble(KEY_LAT, camera.target.latitude);
        outState.putDouble(KEY_LNG, camera.target.longitude);
        outState.putFloat(KEY_ZOOM, camera.zoom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(BACKGROUND);

        CameraPosition camera = map.getCameraPosition();
        double world = WebMercator.worldSize(camera.zoom);
        double originX = WebMercator.x(camera.target.longitude) * world - getWidth() / 2.0;
        double originY = WebMercator.y(camera.target.latitude) * world - getHeight() / 2.0;
        float density = getResources().getDisplayMetrics().density;

        for (Polyline line : map.getPolylines()) {
            List<LatLng> points = line.getPoints();
            if (points.size() < 2) {
                continue;
            }
            path.reset();
            for (int i = 0; i < points.size(); i++) {
                LatLng p = points.get(i);
                float x = (float) (WebMercator.x(p.longitude) * world - originX);
                float y = (float) (WebMercator.y(p.latitude) * world - originY);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            linePaint.setColor(line.getColor());
            linePaint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, linePaint);
        }

        for (MultiPointOverlay overlay : map.getMultiPointOverlays()) {
            Bitmap icon = bitmapOf(overlay.getIcon());
            for (MultiPointItem item : overlay.getItems()) {
                LatLng p = item.getLatLng();
                if (p == null) {
                    continue;
                }
                float x = (float) (WebMercator.x(p.longitude) * world - originX);
                float y = (float) (WebMercator.y(p.latitude) * world - originY);
                if (icon != null) {
                    drawIcon(canvas, icon, x, y, overlay.getAnchorU(), overlay.getAnchorV());
                } else {
                    dotPaint.setColor(POINT_BLUE);
                    canvas.drawCircle(x, y, 4 * density, dotPaint);
                }
            }
        }

        for (Marker marker : map.getMapScreenMarkers()) {
            LatLng p = marker.getPosition();
            if (p == null) {
                continue;
            }
            float x = (float) (WebMercator.x(p.longitude) * world - originX);
            float y = (float) (WebMercator.y(p.latitude) * world - originY);
            Bitmap icon = bitmapOf(marker.getIcon());
            if (icon != null) {
                drawIcon(canvas, icon, x, y, marker.getAnchorU(), marker.getAnchorV());
            } else {
                dotPaint.setColor(0xFFFFFFFF);
                canvas.drawCircle(x, y, 8 * density, dotPaint);
                dotPaint.setColor(MARKER_RED);
                canvas.drawCircle(x, y, 6 * density, dotPaint);
            }
        }
    }

    private Bitmap bitmapOf(BitmapDescriptor descriptor) {
        return descriptor == null ? null : descriptor.getBitmap(getResources());
    }

    private void drawIcon(Canvas canvas, Bitmap icon, float x, float y, float anchorU, float anchorV) {
        canvas.drawBitmap(icon, x - anchorU * icon.getWidth(), y - anchorV * icon.getHeight(), bitmapPaint);
    }
}
