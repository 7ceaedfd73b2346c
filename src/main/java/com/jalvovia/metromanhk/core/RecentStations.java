/*
 * Keeps the recent station codes, newest first, under a preference key per city. load() must run
 * after the city is chosen. add() only changes the list in memory, and save() writes it.
 */
package com.jalvovia.metromanhk.core;

import com.jalvovia.metromanhk.common.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.common.util.StringUtils;

/**
 * The stations searched last in the open city, newest first, kept across starts.
 */
public class RecentStations {
    private static final int MAX_COUNT = 8;

    public static List<String> codes = new ArrayList<>();

    private static String key() {
        return "recent_" + AppSettings.city;
    }

    public static void load() {
        String saved = AppSettings.preferences().getString(key(), "");
        // Copied into an ArrayList because Arrays.asList has a fixed size, and add() needs to
        // insert and remove.
        codes = new ArrayList<>(StringUtils.isEmpty(saved) ? new ArrayList<>() : Arrays.asList(StringUtils.split(saved, ",")));
    }

    public static void add(String code) {
        // Removing first moves a repeated code to the front instead of listing it twice. For
        // example, [A, B, C] plus B gives [B, A, C].
        codes.remove(code);
        codes.add(0, code);
        while (codes.size() > MAX_COUNT) codes.remove(codes.size() - 1);
    }

    public static void save() {
        AppSettings.preferences().edit()
                .putString(key(), StringUtils.join(codes, ",")).apply();
    }
}
