/*
 * Holds the saved settings in static fields that every screen reads. load() fills them from the
 * "settings" preferences, falling back to the device locale, and counts the start. saveSettings
 * writes them back. The locale checks decide the default language and whether the first start
 * offers the city list.
 */
package com.jalvovia.metromanhk.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvovia.planner.City;
import com.jalvovia.planner.TransitData;

import java.util.Locale;

import lib.common.util.AppContext;
import lib.common.util.StringUtils;

/**
 * The saved settings: the city and label language, and how often the app was started.
 */
public class AppSettings {
    public static final String DEFAULT_CITY = "HKG";

    /**
     * Defaults until load() runs. load() replaces them at every start.
     */
    public static String city = DEFAULT_CITY;
    public static String lang = "en";
    public static int useCount = 0;
    /**
     * True on a first start whose locale points to another city than the one opened, so the
     * city list is offered.
     */
    public static boolean autoDetected = false;

    /**
     * The saved settings, which also keep each city's recent stations.
     */
    public static SharedPreferences preferences() {
        // RecentStations stores its "recent_<city>" keys in this same file, so both share one
        // preference name.
        return AppContext.get().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Reads the settings and counts this start.
     */
    public static void load() {
        SharedPreferences saved = preferences();
        String savedCity = saved.getString("city", null);
        // Example: a first start on zh_CN has no saved city and a simplified locale, so this is
        // true while HKG opens.
        autoDetected = savedCity == null && isSimplifiedLocale();
        city = savedCity == null ? DEFAULT_CITY : savedCity;
        // A saved language wins. Otherwise simplified Chinese gives "cn", other Chinese gives
        // "tw", and any other language gives "en".
        lang = saved.getString("lang", isSimplifiedLocale() ? "cn" : isChineseLocale() ? "tw" : "en");
        useCount = saved.getInt("useCount", 0) + 1;
        // Saves right away, so the count and the defaults are stored even if the user changes
        // nothing. apply() keeps the write off the calling thread.
        saveSettings(false);
    }

    /**
     * Writes the settings; now waits for the write, as before a restart.
     */
    public static void saveSettings(boolean now) {
        SharedPreferences.Editor editor = preferences().edit()
                .putString("city", city)
                .putString("lang", lang)
                .putInt("useCount", useCount);
        // commit() blocks until written, so the values are on disk before the process restarts.
        // apply() writes in the background.
        if (now) editor.commit();
        else editor.apply();
    }

    /**
     * Forgets the search inputs and results, which belong to the city being left.
     */
    public static void clearSearch() {
        // The stations and journeys belong to the old city's data. Leaving them would point
        // searches at stations of a city no longer loaded.
        SearchState.fromStation = null;
        SearchState.toStation = null;
        SearchState.journeys.clear();
        SearchState.lastSelection = 0;
    }

    public static String cityDisplayName(String code) {
        // A code with no translated name shows as the code itself.
        return StationNames.localNameByCode(code);
    }

    public static String currentCityName() {
        return cityDisplayName(city);
    }

    /**
     * The city the map search is limited to.
     */
    public static String currentCityInfo() {
        return city;
    }

    /**
     * The open city's record, with its currency and ad ids.
     */
    public static City defaultCity() {
        return TransitData.currentCity;
    }

    public static boolean isChineseLocale() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    public static boolean isHongKongLocale() {
        return "HK".equals(Locale.getDefault().getCountry());
    }

    public static boolean isJapaneseLocale() {
        return "ja".equals(Locale.getDefault().getLanguage());
    }

    public static boolean isSimplifiedLocale() {
        Locale locale = Locale.getDefault();
        // Chinese counts as simplified when the script is Hans or the country is CN or SG. For
        // example, zh_TW and zh_HK are traditional.
        return isChineseLocale() && ("Hans".equals(locale.getScript()) || "CN".equals(locale.getCountry()) || "SG".equals(locale.getCountry()));
    }

    public static boolean isTraditionalLocale() {
        return isChineseLocale() && !isSimplifiedLocale();
    }

    public static boolean isShanghaiCity() {
        return StringUtils.equals(city, "SHA");
    }
}
