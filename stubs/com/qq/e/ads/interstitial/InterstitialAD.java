// Plain stand-in for the QQ ads (GDT) SDK class InterstitialAD, written for this app (not the real thing).
// It delivers no ad unless a test sets fillAds to true.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class InterstitialAD {
    /** Error code passed to onNoAD when there is no ad. */
    public static final int ERROR_NO_AD = 5004;

    /** Test switch: when true, loadAD delivers an ad. Default off; app code never sets it. */
    public static boolean fillAds = false;
    /** Number of ads shown since the last reset. */
    public static int showCount = 0;

    private InterstitialADListener listener;
    private boolean received;

    public InterstitialAD(Activity activity, String appId, String posId) {
        // Nothing to set up: ads come only from the test switch.
    }

    public static void reset() {
        fillAds = false;
        showCount = 0;
    }

    public void setADListener(InterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        final boolean fill = fillAds;
        new Handler(Looper.getMainLooper()).post(() -> {
            received = fill;
            if (listener == null) {
                return;
            }
            if (fill) {
                listener.onADReceive();
            } else {
                listener.onNoAD(new AdError(ERROR_NO_AD, "no fill: no ad to show"));
            }
        });
    }

    /**
     * Shows nothing and never calls onADClosed, which the real SDK reports once its ad is closed.
     */
    public void show() {
        if (!received) {
            return;
        }
        received = false;
        showCount++;
        if (listener != null) {
            listener.onADOpened();
            listener.onADExposure();
        }
    }
}
