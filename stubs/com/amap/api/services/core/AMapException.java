// Plain stand-in for AMap's AMapException, written for this app (not the real SDK).
package com.amap.api.services.core;

public class AMapException extends Exception {
    /** Result code passed to search listeners when a search worked. */
    public static final int CODE_AMAP_SUCCESS = 1000;

    public AMapException(String message) {
        super(message);
    }
}
