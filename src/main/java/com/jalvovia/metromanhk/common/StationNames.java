/*
 * Looks up names by code in the chosen language through TransitData. Lines, ways and stations
 * reached by id resolve through their code. A code with no name falls back to the code itself.
 */
package com.jalvovia.metromanhk.common;

import com.jalvovia.planner.Station;
import com.jalvovia.planner.TransitData;

import lib.common.util.StringUtils;

/**
 * Names from mmlang.csv by code, in the chosen language: of lines, ways and stations, and a
 * station's name in the city's secondary language.
 */
public class StationNames {

    /**
     * A code without a name shows as itself.
     */
    public static String localNameByCode(String code) {
        String name = TransitData.getLangName(code);
        // An empty result shows the code instead, and a null code shows as "" so text fields never
        // get null.
        return StringUtils.isEmpty(name) ? (code == null ? "" : code) : name;
    }

    public static String localNameOf(Station station) {
        return station == null ? "" : localNameByCode(station.code);
    }

    public static String lineNameById(int lineId) {
        return localNameByCode(TransitData.getLine(lineId).code);
    }

    public static String wayNameById(int wayId) {
        return localNameByCode(TransitData.getWay(wayId).name);
    }

    public static String stationNameById(int stationId) {
        return localNameByCode(TransitData.getStation(stationId).code);
    }

    public static String secondaryStationNameById(int stationId) {
        // No fallback here: the secondary name is returned exactly as TransitData gives it.
        return TransitData.getSecondaryName(TransitData.getStation(stationId).code);
    }
}
