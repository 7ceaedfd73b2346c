// Plain stand-in for AMap's BitmapDescriptor, written for this app (not the real SDK).
package com.amap.api.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Holds a Bitmap, or a drawable resource id that is decoded on first use. */
public final class BitmapDescriptor {
    private Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.resourceId = 0;
    }

    BitmapDescriptor(int resourceId) {
        this.bitmap = null;
        this.resourceId = resourceId;
    }

    /**
     * The held bitmap, or the resource decoded with res (kept after the first decode). Returns
     * null when there is nothing to show, so the caller draws its default shape instead.
     */
    public Bitmap getBitmap(Resources res) {
        if (bitmap == null && resourceId != 0 && res != null) {
            try {
                bitmap = BitmapFactory.decodeResource(res, resourceId);
            } catch (RuntimeException e) {
                bitmap = null;
            }
        }
        return bitmap;
    }
}
