// Plain stand-in for the QQ ads (GDT) SDK class SplashAD, written for this app (not the real thing).
// It delivers no ad unless a test sets fillAds to true.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    /** Error code passed to onNoAD when there is no ad. */
    public static final int ERROR_NO_AD = 5004;
    /** How long a shown ad stays before it dismisses itself. */
    public static final long DISPLAY_MILLIS = 5000;
    private static final long TICK_MILLIS = 1000;

    /** Test switch: when true, a new SplashAD shows an ad. Default off; app code never sets it. */
    public static boolean fillAds = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final ViewGroup container;
    private final View skipView;
    private final SplashADListener listener;
    private View adView;
    private long remainingMillis;
    private boolean dismissed;

    public SplashAD(Activity activity, ViewGroup container, View skipView, String appId, String posId,
            SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.container = container;
        this.skipView = skipView;
        this.listener = listener;
        // appId, posId and fetchDelay are ignored, and only fillAds decides; the real SDK fetches
        // with them and waits at most fetchDelay.
        final boolean fill = fillAds;
        handler.post(() -> {
            if (fill) {
                present();
            } else if (listener != null) {
                listener.onNoAD(new AdError(ERROR_NO_AD, "no fill: no ad to show"));
            }
        });
    }

    public static void reset() {
        fillAds = false;
    }

    /**
     * Shows a grey view reading AD where the real SDK shows the fetched ad.
     */
    private void present() {
        TextView view = new TextView(activity);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.setOnClickListener(v -> {
            if (!dismissed && listener != null) {
                listener.onADClicked();
            }
        });
        adView = view;
        if (container != null) {
            container.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (skipView != null) {
            skipView.setOnClickListener(v -> dismiss());
        }
        if (listener != null) {
            listener.onADPresent();
            listener.onADExposure();
        }
        remainingMillis = DISPLAY_MILLIS;
        tick();
    }

    private void tick() {
        if (dismissed) {
            return;
        }
        if (remainingMillis <= 0) {
            dismiss();
            return;
        }
        if (listener != null) {
            listener.onADTick(remainingMillis);
        }
        long step = Math.min(TICK_MILLIS, remainingMillis);
        remainingMillis -= step;
        handler.postDelayed(this::tick, step);
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        handler.removeCallbacksAndMessages(null);
        if (container != null && adView != null) {
            container.removeView(adView);
        }
        if (listener != null) {
            listener.onADDismissed();
        }
    }
}
