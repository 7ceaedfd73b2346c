/*
 * Map view built on SubsamplingScaleImageView that draws bitmap pins over the zoomable image in
 * source coordinates. Marker state comes in three modes, set through setMarkers, addStops and
 * setRoute. Each of these starts with clearAll, so only the latest mode is drawn, and onDraw
 * paints whichever lists and points are set. centerOn stores its target in pendingCenter until the
 * image is ready, and onReady replays it.
 */
package com.jalvovia.metromanhk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalvovia.metromanhk.R;
import com.jalvovia.metromanhk.common.AppSettings;

import lib.common.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class MetroView extends SubsamplingScaleImageView {

    private Bitmap departurePin,arrivalPin,stopPin,transferPin;
    private Paint paint;
    private PointF pendingCenter, departurePoint, arrivalPoint, viaPoint;
    private List<PointF> stops = new ArrayList<>();
    private List<PointF> routePoints = new ArrayList<>();
    private List<PointF> transferPoints = new ArrayList<>();

    public MetroView(Context c, AttributeSet a) {
        super(c, a);
        // Departure and arrival pins use locale-specific artwork: one set for both Chinese
        // locales, one for Japanese, and English otherwise. Stop and transfer pins are shared
        // across locales.
        if (AppSettings.isSimplifiedLocale()||
                AppSettings.isTraditionalLocale()) {
            departurePin = BitmapUtils.decodeBitmap(getResources(), R.drawable.pin_dep_cn);
            arrivalPin = BitmapUtils.decodeBitmap(getResources(), R.drawable.pin_arr_cn);
        } else if (AppSettings.isJapaneseLocale()) {
            departurePin = BitmapUtils.decodeBitmap(getResources(), R.drawable.pin_dep_ja);
            arrivalPin = BitmapUtils.decodeBitmap(getResources(), R.drawable.pin_arr_ja);
        } else {
            departurePin = BitmapUtils.decodeBitmap(getResources(),R.drawable.pin_dep_en);
            arrivalPin = BitmapUtils.decodeBitmap(getResources(),R.drawable.pin_arr_en);
        }
        stopPin = BitmapUtils.decodeBitmap(getResources(),R.drawable.pin_stop);
        transferPin = BitmapUtils.decodeBitmap(getResources(),R.drawable.pin_transfer);

        paint = new Paint();
        paint.setAntiAlias(true);
    }
    private void drawPin(Canvas canvas,PointF coord,Bitmap pin) {
        // Converts from image to screen coordinates; when the result is null, the pin is skipped
        // rather than drawn.
        PointF vPin = sourceToViewCoord(coord);
        if (vPin!=null) {
            PointF offset = BitmapUtils.pinOffset(vPin,pin);
            canvas.drawBitmap(pin,offset.x,offset.y,paint);
        }
    }
    /**
     * Also drops pendingCenter, so a marker call made before the view is ready cancels an earlier
     * centerOn. Call centerOn after setting markers.
     */
    private void clearAll() {
        departurePoint = null;
        arrivalPoint = null;
        viaPoint = null;
        pendingCenter = null;
        stops.clear();
        routePoints.clear();
        transferPoints.clear();
    }
    public void reset() {
        clearAll();
        invalidate();
    }
    public void centerOn(PointF coord) {
        pendingCenter = coord;
        // Only once ready does it run a one-second, non-interruptible ease-out move to scale 1.0
        // and then clear the request. Before that, the point waits for onReady. A null coordinate
        // does nothing.
        if (isReady()&&pendingCenter!=null) {
            animateScaleAndCenter(1.0f,pendingCenter)
                    .withDuration(1000)
                    .withEasing(EASE_OUT_QUAD)
                    .withInterruptible(false)
                    .start();
            pendingCenter = null;
        }
    }
    public void setMarkers(PointF dep,PointF arr,PointF via) {
        clearAll();
        departurePoint = dep;
        arrivalPoint = arr;
        viaPoint = via;
        invalidate();
    }
    public void addStops(List<PointF> stops) {
        clearAll();
        this.stops.addAll(stops);
        invalidate();
    }
    public void setRoute(List<PointF> allStops,List<PointF> transferList) {
        clearAll();
        routePoints.addAll(allStops);
        transferPoints.addAll(transferList);
        invalidate();
    }

    @Override
    @SuppressWarnings("NullableProblems")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isReady()) return;

        // Drawing order sets the stacking: stops first, then the departure, arrival and via pins,
        // then route pins on top.
        if (!stops.isEmpty()) {
            for (PointF point : stops) {
                drawPin(canvas,point,stopPin);
            }
        }
        if (departurePoint!=null) {
            drawPin(canvas,departurePoint,departurePin);
        }
        if (arrivalPoint!=null) {
            drawPin(canvas,arrivalPoint,arrivalPin);
        }
        if (viaPoint!=null) {
            drawPin(canvas,viaPoint,stopPin);
        }
        if (!routePoints.isEmpty()) {
            for (int i = 0; i < routePoints.size(); i++) {
                PointF p = routePoints.get(i);
                Bitmap pin;
                // Index 0 is checked first, so a one-point route shows a departure pin. The last
                // point gets the arrival pin, and inner points use the transfer pin when
                // transferPoints holds an equal PointF.
                if (i==0) {
                    pin = departurePin;
                } else if (i==routePoints.size()-1) {
                    pin = arrivalPin;
                } else if (transferPoints.contains(p)) {
                    pin = transferPin;
                } else {
                    pin = stopPin;
                }
                drawPin(canvas,p,pin);
            }
        }
    }
    @Override
    protected void onReady() {
        super.onReady();
        // Handle pending center request
        centerOn(pendingCenter);
    }
    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
