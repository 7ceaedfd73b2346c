// Plain stand-in for AMap's MultiPointOverlay, written for this app (not the real SDK).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Many points sharing one icon. Created by AMap.addMultiPointOverlay. */
public final class MultiPointOverlay {
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private final Runnable onChange;
    private List<MultiPointItem> items = new ArrayList<>();

    /** onChange (may be null) runs after setItems, so the map can redraw. */
    public MultiPointOverlay(MultiPointOverlayOptions options, Runnable onChange) {
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
        this.onChange = onChange;
    }

    /** Replaces all items with a copy of the list (null clears them). */
    public void setItems(List<MultiPointItem> items) {
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
        if (onChange != null) {
            onChange.run();
        }
    }

    /** Read-only view of the current items. */
    public List<MultiPointItem> getItems() {
        return Collections.unmodifiableList(items);
    }

    /** Null means the MapView draws a small blue dot for each item. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }
}
