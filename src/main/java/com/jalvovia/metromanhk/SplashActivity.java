/*
 * Runs each start-up step in order. It sets up the app context, reads the settings, loads the open
 * city's data and recent stations, then asks AdManager for a splash ad. Without an ad, the main
 * screen opens at once. With one, the ad's listener callbacks open it when the ad closes or fails.
 */
package com.jalvovia.metromanhk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvovia.metromanhk.common.AdManager;
import com.jalvovia.metromanhk.common.AppSettings;
import com.jalvovia.metromanhk.common.RouteMaps;
import com.jalvovia.metromanhk.common.SearchState;
import com.jalvovia.metromanhk.core.RecentStations;
import com.jalvovia.planner.TransitData;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import lib.common.util.AppContext;

/**
 * The launcher: reads the settings, opens the city, shows the splash ad if there is one and then
 * the main screen.
 */
public class SplashActivity extends AppCompatActivity implements SplashADListener {
    /**
     * Set by the first openMain call, so later ad callbacks don't start MainActivity a second
     * time.
     */
    private boolean leaving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Must come first: AppSettings and RecentStations read their preferences through
        // AppContext.get().
        AppContext.init(this);
        AppSettings.load();
        // Needs AppSettings.city and lang, so it runs only after load().
        openCity();
        AdManager.refresh();

        SplashAD splashAD = AdManager.createSplashAd(this, (ViewGroup) findViewById(R.id.splash_container), (TextView) findViewById(R.id.splash_skip));
        // A null ad means there is no listener callback to wait for, so the main screen opens
        // here.
        if (splashAD == null) {
            openMain();
        }
    }

    private void openCity() {
        // Points TransitData at the city's installed data folder, then loads its timetables and
        // info. RecentStations loads last because its saved key depends on the city.
        TransitData.init(AppSettings.city, AppSettings.lang, "text", RouteMaps.dataPath(AppSettings.city));
        TransitData.loadTimetableData();
        TransitData.loadInfo();
        SearchState.lineList = TransitData.lines;
        RecentStations.load();
    }

    private void openMain() {
        if (leaving) return;
        leaving = true;
        startActivity(new Intent(this, MainActivity.class));
        // Removes the splash from the back stack so Back from the main screen doesn't return to
        // it.
        finish();
    }

    @Override
    public void onADDismissed() {
        openMain();
    }

    @Override
    public void onNoAD(AdError error) {
        openMain();
    }

    @Override
    public void onADPresent() {
    }

    @Override
    public void onADClicked() {
        AdManager.adClicked = true;
    }

    @Override
    public void onADTick(long millisUntilFinished) {
    }

    @Override
    public void onADExposure() {
    }
}
