/*
 * Holds the route search's state in static fields shared by the screens: the two stations, the
 * search kind, the time and preference, and the journeys found. It also has small text helpers
 * that follow the chosen language, and a restart that reloads everything through the splash
 * screen.
 */
package com.jalvovia.metromanhk.common;

import android.app.Activity;
import android.content.Intent;

import com.jalvovia.metromanhk.SplashActivity;
import com.jalvovia.planner.Journey;
import com.jalvovia.planner.Line2;
import com.jalvovia.planner.Station;
import com.jalvovia.planner.Station2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The route search's inputs and results, shared by the screens.
 */
public class SearchState {
    public static Station fromStation;
    public static Station toStation;
    /** 0 depart, 1 arrive, 2 first train, 3 last train, 4 now. */
    public static int searchType = 4;
    public static Date travelTime;
    /** 0 time first, 1 fewest transfers. */
    public static int routePreference = 0;
    public static List<Journey> journeys = new ArrayList<>();
    /**
     * clearSearch resets this to 0 together with the stations and journeys.
     */
    public static int lastSelection = 0;
    /** The open city's lines, in the order the lists show them. */
    public static List<Line2> lineList = new ArrayList<>();

    /**
     * A space between words in English, none in Chinese.
     */
    public static String spacer() {
        // Example: padSeparator("→", true, true) gives " → " in English and "→" in Chinese.
        return "en".equals(AppSettings.lang) ? " " : "";
    }

    public static String padSeparator(String separator, boolean before, boolean after) {
        return (before ? spacer() : "") + separator + (after ? spacer() : "");
    }

    /**
     * Whether the station's (or line's) name in the chosen language holds the lower-case query.
     */
    public static boolean stationContains(String code, String query) {
        // Only the name is lower-cased, so callers must pass a query that is already lower-case.
        // The station list does this in its search listener.
        return StationNames.localNameByCode(code).toLowerCase().contains(query);
    }

    public static void sortStations(List<Station2> stations) {
        // Sorts in place by the translated name, so the order changes with the language.
        stations.sort(Comparator.comparing(s -> StationNames.stationNameById(s.id)));
    }

    /**
     * Starts the app again from its splash screen, which reloads the city and the labels.
     */
    public static void restartApp(Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        // Clearing the task ends every open screen, so the splash runs onCreate again and reloads
        // settings, city data and recent stations.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
