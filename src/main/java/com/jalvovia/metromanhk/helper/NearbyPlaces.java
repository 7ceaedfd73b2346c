/*
 * Finds stations within 2 km of a coordinate and maps category ids 0 to 3 to display labels.
 * findNearby skips stations with empty or "0" coordinates. For the rest, distanceWithin applies a
 * 0.02-degree box test before calling GeoUtils.distance, and each match is looked up by code in
 * TransitData. getNearbyLabel turns an id into a language key through getCategoryKey and resolves
 * it with TransitData.getLangName.
 */
package com.jalvovia.metromanhk.helper;

import lib.common.util.GeoUtils;
import lib.common.util.StringUtils;

import com.jalvovia.planner.Station;
import com.jalvovia.planner.Station2;
import com.jalvovia.planner.TransitData;

import java.util.ArrayList;
import java.util.List;

//顯示附近地點之工具程式
public class NearbyPlaces {
    // distance in meters, or -1 when the two points are too far apart
    private static double distanceWithin(double alat, double alng, double blat, double blng) {
        double latDiff = Math.abs(alat - blat);
        double lngDiff = Math.abs(alng - blng);
        double meters = -1;
        // The box test skips the distance call for far points. For example, a latitude difference
        // of 0.03 returns -1 straight away, and a point inside the box but over 2000 m away also
        // gives -1.
        if (latDiff < 0.02 && lngDiff < 0.02) {
            meters = GeoUtils.distance(alat, alng, blat, blng);
            if (meters > 2000) meters = -1;
        }
        return meters;
    }

    public static String getNearbyLabel(int id) {
        return TransitData.getLangName(getCategoryKey(id));
    }

    public static List<Station2> findNearby(double lat, double lng) {
        List<Station2> ss = new ArrayList<>();
        for (Station station : TransitData.unos) {
            // Empty or "0" latitude or longitude means the station has no position, so it is
            // skipped before parseDouble runs.
            if (StringUtils.isEmpty(station.latitude) || StringUtils.equals("0", station.latitude) || StringUtils.isEmpty(station.longitude) || StringUtils.equals("0", station.longitude)) continue;
            double meters = distanceWithin(lat, lng, Double.parseDouble(station.latitude), Double.parseDouble(station.longitude));
            if (meters != -1) {
                ss.add(TransitData.findStation(station.code));
            }
        }
        return ss;
    }

    /**
     * Returns a fixed label for ids 0 to 3 and an empty string for any other id.
     */
    public static String getCategoryName(int id) {
        String s = "";
        if (id == 0) s = "餐饮";
        else if (id == 1) s = "酒店";
        else if (id == 2) s = "电影院";
        else if (id == 3) s = "景点";
        return s;
    }

    /**
     * Ids outside 0 to 3 give an empty key, which is passed on to getLangName unchanged.
     */
    private static String getCategoryKey(int id) {
        String s = "";
        if (id == 0) s = "NearbyDining";
        else if (id == 1) s = "NearbyHotel";
        else if (id == 2) s = "NearbyCinema";
        else if (id == 3) s = "NearbyScenic";
        return s;
    }

}
