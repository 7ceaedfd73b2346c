/*
 * Robolectric tests over shared static state: AppSettings.city and useCount, AdManager's policy,
 * and the ad classes' fillAds flags and show counters. setUp and tearDown reset all of this and
 * restore the default locale, so each test starts as a fresh install. splash and main step through
 * an app start the way the launcher does. ads asks AdManager, right after a refresh, whether a
 * splash ad and a GMS interstitial would appear.
 */
package com.jalvovia.metromanhk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.jalvovia.metromanhk.common.AdManager;
import com.jalvovia.metromanhk.common.AppSettings;
import com.jalvovia.metromanhk.common.SearchState;
import com.jalvovia.planner.City;
import com.jalvovia.planner.TransitData;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.splash.SplashAD;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ads and permissions: the ad policy at each start, the splash ad before the main screen, the
 * interstitials the screens load and show, and the permission requests.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The order matters, because the permission test compares the requested array in this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test object is built, before setUp switches to Locale.US, so tearDown can put
     * the real default back.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        // The ad policy depends on the locale, so every test starts from US.
        Locale.setDefault(Locale.US);
        SplashAD.reset();
        InterstitialAD.reset();
        MobileAds.reset();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        SplashAD.reset();
        InterstitialAD.reset();
        MobileAds.reset();
        // Refreshing after the settings are restored recomputes the policy, so nothing carries
        // into the next test.
        AppSettings.city = AppSettings.DEFAULT_CITY;
        AppSettings.useCount = 0;
        AdManager.refresh();
    }

    /** Starts SplashActivity as the launcher does; the main screen is not opened yet. */
    private static SplashActivity splash() {
        // setup drives the activity through create, start and resume; idling then runs the tasks
        // it posted.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestApp.idle();
        return splash;
    }

    private static MainActivity main(SplashActivity splash) {
        // Taking the intent removes it from the queue, so a later call sees only newer starts. A
        // splash that started nothing fails here with a null intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestApp.idle();
        return main;
    }

    /** After a refresh: {splash ad created, GMS interstitials shown} (1 or 0 each). */
    private static int[] ads() {
        AdManager.refresh();
        // createSplashAd gives null when the policy forbids a splash ad, and the null arguments
        // are enough for that check.
        int splash = AdManager.createSplashAd(null, null, null) == null ? 0 : 1;
        // The count is read before and after, so earlier shows are not counted; a result of {1, 0}
        // means a splash ad but no interstitial.
        int shown = InterstitialAd.showCount;
        AdManager.loadGmsInterstitial(RuntimeEnvironment.getApplication());
        TestApp.idle();
        AdManager.showGmsInterstitial();
        return new int[]{splash, InterstitialAd.showCount - shown};
    }

    /**
     * Each splash() counts as a use. The first two starts open the main screen directly, the third
     * shows the ad and waits for skip, and the fourth waits for the ad to time out.
     */
    @Test
    public void splashWaitsForItsAdThenOpensMain() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        SplashAD.fillAds = true;
        // The first two uses: no ad, the main screen opens at once.
        main(splash());
        main(splash());

        SplashActivity third = splash();
        ViewGroup container = third.findViewById(R.id.splash_container);
        assertEquals(Arrays.asList("AD"), TestApp.texts(container));
        // Nothing is started while the ad is up.
        assertNull(shadowOf(third).getNextStartedActivity());
        third.findViewById(R.id.splash_skip).performClick();
        main(third);

        SplashActivity fourth = splash();
        // This is looper time: at 4900 ms the ad still holds, and 200 ms more (5100 in total)
        // passes its timeout, so main opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(fourth).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        main(fourth);

        // An ad is allowed but none comes.
        SplashAD.fillAds = false;
        // With fillAds false no ad arrives, and main opens without waiting.
        main(splash());
    }

    /**
     * A useCount of 2 gives no ads and 3 gives both. From there each change removes one kind: the
     * zh-HK locale or a city other than HKG drops the interstitial, and a denied storage
     * permission drops the splash ad.
     */
    @Test
    public void adPolicyByUseLocaleCityIdsAndPermissions() {
        TestApp.start();
        shadowOf(app).grantPermissions(PERMISSIONS);
        InterstitialAd.fillAds = true;
        // The city object is changed in place, so each id is saved and put back before the next
        // case.
        City city = TransitData.currentCity;

        AppSettings.useCount = 2;
        assertArrayEquals(new int[]{0, 0}, ads());
        AppSettings.useCount = 3;
        assertArrayEquals(new int[]{1, 1}, ads());

        Locale.setDefault(new Locale("zh", "HK"));
        assertArrayEquals(new int[]{1, 0}, ads());
        Locale.setDefault(Locale.US);
        AppSettings.city = "SHA";
        assertArrayEquals(new int[]{1, 0}, ads());
        AppSettings.city = "HKG";

        shadowOf(app).denyPermissions(PERMISSIONS[2]);
        assertArrayEquals(new int[]{0, 1}, ads());
        shadowOf(app).grantPermissions(PERMISSIONS[2]);

        // "", "null" and "0" each count as an unset id. A bad qqAppId drops only the splash ad,
        // and a bad gmsAppId drops only the interstitial.
        for (String invalid : new String[]{"", "null", "0"}) {
            String qq = city.qqAppId, gms = city.gmsAppId;
            city.qqAppId = invalid;
            assertArrayEquals(new int[]{0, 1}, ads());
            city.qqAppId = qq;
            city.gmsAppId = invalid;
            assertArrayEquals(new int[]{1, 0}, ads());
            city.gmsAppId = gms;
        }
        // With every setting restored, both ads return.
        assertArrayEquals(new int[]{1, 1}, ads());
    }

    @Test
    public void metroTabShowsGmsInterstitialUnlessTheSplashAdWasClicked() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // With 2 stored, the start below is the third use, which is the first use that shows ads
        // in splashWaitsForItsAdThenOpensMain.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("useCount", 2).commit();
        SplashAD.fillAds = true;
        InterstitialAd.fillAds = true;

        SplashActivity clicked = splash();
        ((ViewGroup) clicked.findViewById(R.id.splash_container)).getChildAt(0).performClick();
        clicked.findViewById(R.id.splash_skip).performClick();
        ViewGroup bar = main(clicked).findViewById(R.id.bottom_bar);
        // Child 1 of the bottom bar is the Metro tab; opening it shows a GMS interstitial except
        // after a splash-ad click.
        bar.getChildAt(1).performClick();
        TestApp.idle();
        assertEquals(0, InterstitialAd.showCount);

        // The next start's refresh clears the click.
        SplashActivity next = splash();
        next.findViewById(R.id.splash_skip).performClick();
        bar = main(next).findViewById(R.id.bottom_bar);
        bar.getChildAt(1).performClick();
        TestApp.idle();
        assertEquals(1, InterstitialAd.showCount);
    }

    @Test
    public void routeShowsTheQqInterstitialLoadedWithTheResults() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The same stored count turns ads on, and only the QQ interstitial is filled.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("useCount", 2).commit();
        InterstitialAD.fillAds = true;
        MainActivity main = main(splash());
        SearchState.fromStation = TransitData.findUno("HKS06");
        SearchState.toStation = TransitData.findUno("HKS05");
        main.findViewById(R.id.search_search_button).performClick();
        TestApp.idle();
        // Tapping the second result row shows the QQ interstitial exactly once.
        TestApp.tapRow(main.findViewById(R.id.result_recycler_view), 1);
        assertEquals(1, InterstitialAD.showCount);
    }

    @Test
    public void secondUseAndMapTabAskForTheManifestPermissions() {
        // The first use asks for nothing until the Map tab, which is child 3, is tapped.
        MainActivity first = TestApp.start();
        assertNull(shadowOf(first).getLastRequestedPermission());
        ((ViewGroup) first.findViewById(R.id.bottom_bar)).getChildAt(3).performClick();
        TestApp.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        // The second start asks right away.
        MainActivity second = TestApp.start();
        assertArrayEquals(PERMISSIONS, shadowOf(second).getLastRequestedPermission().requestedPermissions);
    }
}
