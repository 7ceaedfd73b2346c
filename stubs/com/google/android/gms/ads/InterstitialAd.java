// Plain stand-in for the Google Mobile Ads SDK class InterstitialAd, written for this app (not the real thing).
// It delivers no ad unless a test sets fillAds to true.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    /** Error code passed to onAdFailedToLoad when there is no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    /** Test switch: when true, loadAd delivers an ad. Default off; app code never sets it. */
    public static boolean fillAds = false;
    /** Number of ads shown since the last reset. */
    public static int showCount = 0;

    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        // Nothing to set up: ads come only from the test switch.
    }

    public static void reset() {
        fillAds = false;
        showCount = 0;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Accepts an unset ad unit id, which the real SDK rejects with an exception.
     */
    public void loadAd(AdRequest request) {
        final boolean fill = fillAds;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            } else {
                loaded = false;
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows nothing and never calls onAdClosed; the real SDK calls it when its ad is closed.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        showCount++;
        if (listener != null) {
            listener.onAdOpened();
        }
        loaded = false;
    }
}
