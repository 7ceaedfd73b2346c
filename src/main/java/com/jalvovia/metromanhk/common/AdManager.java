/*
 * Drives one splash ad and two interstitial sources, one from the com.qq.e SDK and one from the
 * Google Mobile Ads SDK, all held in static state. refresh() works out splashAllowed and
 * interstitialAllowed from the use count, locale or city, configured ids and permissions, and
 * drops any cached interstitial objects. Each load method builds its ad object on first use and
 * starts a fetch, and its listener sets a loaded flag. Each show method needs that flag and clears
 * it. A qq ad click sets adClicked, which blocks all further ad work until the next refresh().
 */
package com.jalvovia.metromanhk.common;

import lib.common.util.AppContext;
import lib.common.util.StringUtils;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.util.AdError;
import com.jalvovia.metromanhk.SplashActivity;

public class AdManager {
    private static InterstitialAD qqInterstitial = null;
    /**
     * Set by the listener when an ad arrives and cleared before each load and each show, so one
     * load allows at most one show.
     */
    private static Boolean qqLoaded;
    private static InterstitialAd gmsInterstitial = null;
    private static Boolean gmsLoaded;

    /**
     * Both flags start false and change only in refresh(), so no ad object is built before the
     * first refresh() call.
     */
    private static boolean splashAllowed = false;
    private static boolean interstitialAllowed = false;
    /**
     * Set by a click on the qq interstitial and cleared only by refresh(). While it is set, every
     * create, load and show method returns early.
     */
    public static boolean adClicked = false;

    private static String getQqAppId() {
        return AppSettings.defaultCity().qqAppId;
    }

    private static String getQqInterstitialPosId() {
        return AppSettings.defaultCity().qqInterstitialPosId;
    }

    private static String getQqSplashPosId() {
        return AppSettings.defaultCity().qqSplashPosId;
    }

    /**
     * Joins a fixed publisher prefix and the city's id with "~". It returns "" when the id is
     * invalid, and refresh() relies on isValidId("") being false to keep interstitials off.
     */
    private static String getGmsAppId() {
        if (isValidId(AppSettings.defaultCity().gmsAppId)) {
            String gmsAppUnit = StringUtils.format("%s~%s", "ca-app-pub-0000000000000000", AppSettings.defaultCity().gmsAppId);
            return gmsAppUnit;
        }
        return "";
    }

    /**
     * Like getGmsAppId() but joins with "/", which gives the ad unit form. For example an id "123"
     * becomes prefix + "/123".
     */
    private static String getGmsAdUnitId() {
        if (isValidId(AppSettings.defaultCity().gmsAdUnitId)) {
            String gmsAdUnit = StringUtils.format("%s/%s", "ca-app-pub-0000000000000000", AppSettings.defaultCity().gmsAdUnitId);
            return gmsAdUnit;
        }
        return "";
    }

    /**
     * Rejects an empty value and the literal strings "null" and "0". So "0" gives false and "42"
     * gives true.
     */
    private static boolean isValidId(String adId) {
        return (!StringUtils.isEmpty(adId) && !StringUtils.equals(adId, "null") && !StringUtils.equals(adId, "0"));
    }

    private static boolean shouldShowAds() {
        return !AppSettings.isHongKongLocale();
    }

    /**
     * Returns null when an ad was clicked or splash is not allowed, so callers must handle null.
     * The activity is passed twice, the second time in the listener slot, so SplashActivity
     * receives the splash callbacks.
     */
    public static SplashAD createSplashAd(SplashActivity activity, ViewGroup container, TextView skipView) {
        if (adClicked) {
            return null;
        }

        if (!splashAllowed) {
            return null;
        }

        SplashAD splashAD = new SplashAD(activity, container, skipView, getQqAppId(), getQqSplashPosId(),
                activity, 5000);
        return splashAD;
    }

    /**
     * Example: useCount 2 turns both flags off. useCount 3 outside the Hong Kong locale and
     * Shanghai city turns both on before the checks below narrow them. The flags must be set
     * before resetGms(), which reads interstitialAllowed.
     */
    public static void refresh() {
        adClicked = false;

        if (AppSettings.useCount <= 2) {
            splashAllowed = false;
            interstitialAllowed = false;
        } else {
            if (AppSettings.isHongKongLocale() || AppSettings.isShanghaiCity()) {
                splashAllowed = true;
                interstitialAllowed = false;
            } else {
                splashAllowed = true;
                interstitialAllowed = true;
            }
        }

        splashAllowed = splashAllowed && isValidId(getQqAppId());
        splashAllowed = splashAllowed && Permissions.hasRequiredPermissions();
        interstitialAllowed = interstitialAllowed && isValidId(getGmsAppId());

        // Dropping the ad objects makes the next load build fresh ones with the current ids.
        resetQq();
        resetGms();
    }

    private static void resetQq() {
        qqInterstitial = null;
        qqLoaded = false;
    }

    private static void resetGms() {
        gmsInterstitial = null;
        gmsLoaded = false;

        // The SDK is initialised only when interstitials may be shown, with the app id built from
        // the current city.
        if (interstitialAllowed) {
            MobileAds.initialize(AppContext.get(), getGmsAppId());
        }
    }

    private static AdRequest buildAdRequest() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("9BCED364A80AF8A373F9DC1406C0C56E")
                .build();

        return adRequest;
    }

    /**
     * The qq interstitial is gated by splashAllowed, not interstitialAllowed. The listener is
     * attached once, when the object is built, and later calls reuse the object and just fetch
     * again.
     */
    public static void loadQqInterstitial(Activity activity) {
        if (adClicked) {
            return;
        }

        if (!splashAllowed) {
            return;
        }

        if (!shouldShowAds()) {
            return;
        }

        if (qqInterstitial == null) {
            qqInterstitial = new InterstitialAD(activity, getQqAppId(), getQqInterstitialPosId());
            qqInterstitial.setADListener(new InterstitialADListener() {
                @Override
                public void onADReceive() {
                    qqLoaded = true;
                }

                @Override
                public void onADOpened() {
                }

                @Override
                public void onADExposure() {
                }

                @Override
                public void onADLeftApplication() {
                }

                @Override
                public void onADClosed() {
                }

                @Override
                public void onNoAD(AdError adError) {
                }

                @Override
                public void onADClicked() {
                    adClicked = true;
                }
            });
        }

        // Cleared before the fetch so that an older ad cannot be shown while the new one is
        // loading.
        qqLoaded = false;
        qqInterstitial.loadAD();
    }

    public static void showQqInterstitial() {
        if (adClicked) {
            return;
        }

        if (!splashAllowed) {
            return;
        }

        if (!shouldShowAds()) {
            return;
        }

        if (!qqLoaded) {
            return;
        }

        // Cleared before show() so that a second call cannot show the same ad again.
        qqLoaded = false;
        qqInterstitial.show();
    }

    /**
     * Same flow as the qq loader, but the listener only records onAdLoaded. Clicks here do not set
     * adClicked.
     */
    public static void loadGmsInterstitial(Context context) {
        if (adClicked) {
            return;
        }

        if (!interstitialAllowed) {
            return;
        }

        if (gmsInterstitial == null) {
            gmsInterstitial = new InterstitialAd(context);
            gmsInterstitial.setAdUnitId(getGmsAdUnitId());
            gmsInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    gmsLoaded = true;
                }
            });
        }

        gmsLoaded = false;
        gmsInterstitial.loadAd(buildAdRequest());
    }

    public static void showGmsInterstitial() {
        if (adClicked) {
            return;
        }

        if (!interstitialAllowed) {
            return;
        }

        if (!gmsLoaded) {
            return;
        }

        gmsLoaded = false;
        gmsInterstitial.show();
    }
}
