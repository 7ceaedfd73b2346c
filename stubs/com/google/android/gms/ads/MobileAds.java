// Plain stand-in for the Google Mobile Ads SDK class MobileAds, written for this app (not the real thing).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String appId;

    private MobileAds() {
    }

    /** Only records the app id. */
    public static void initialize(Context context, String appId) {
        // The real SDK starts its ad services here; this one starts nothing.
        MobileAds.appId = appId;
    }

    /** The app id given to the last initialize call, or null. */
    public static String getAppId() {
        return appId;
    }

    /** Test hook: clears the recorded app id and the interstitial switch and counter. */
    public static void reset() {
        appId = null;
        InterstitialAd.reset();
    }
}
