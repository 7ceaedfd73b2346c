// Plain stand-in for AMap's CameraUpdate, written for this app (not the real SDK).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/** Opaque; made by CameraUpdateFactory and applied with AMap.moveCamera. */
public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
