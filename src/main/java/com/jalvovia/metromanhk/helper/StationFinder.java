/*
 * Maps stations to points on the route map image and back, and finds stations or lines by name.
 * toPoint reads a station's mapX and mapY through TransitData, and findStationNear does the
 * reverse for a tapped point. getRoutePoints and stationPoints turn a line or a station list into
 * points for drawing. Both name searches go through SearchState.stationContains, and findStations
 * sorts its matches with SearchState.sortStations.
 */
package com.jalvovia.metromanhk.helper;

import lib.common.util.PathUtils;
import lib.common.util.StringUtils;

import android.graphics.PointF;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.jalvovia.metromanhk.common.RouteMaps;
import com.jalvovia.metromanhk.common.SearchState;
import com.jalvovia.planner.Line2;
import com.jalvovia.planner.Station;
import com.jalvovia.planner.Station2;
import com.jalvovia.planner.TransitData;

import java.util.ArrayList;
import java.util.List;

//處理地鐵圖上概略點選之工具版
public class StationFinder {

    public static ImageSource getImageSource() {
        String uri = RouteMaps.localizedMapPath();
        // An asset path is loaded from the app's assets, and any other path is loaded as a URI.
        return PathUtils.isAssetPath(uri) ? ImageSource.asset(uri) : ImageSource.uri(uri);
    }

    /**
     * Returns null for a null station. mapX and mapY must parse as floats.
     */
    public static PointF toPoint(Station2 st) {
        PointF pt = null;
        if (st != null) {
            Station s = TransitData.getStationUno(st.id);
            float x = Float.parseFloat(s.mapX);
            float y = Float.parseFloat(s.mapY);
            pt = new PointF(x, y);
        }
        return pt;
    }

    // picks the station closest to the tapped point within a square of +/- 28 map units
    public static Station2 findStationNear(PointF point) {
        float field = 28;
        float minX = point.x - field;
        float maxX = point.x + field;
        float minY = point.y - field;
        float maxY = point.y + field;
        Station nearest = null;
        for (Station s : TransitData.unos) {
            float x = Float.parseFloat(s.mapX);
            float y = Float.parseFloat(s.mapY);
            // A position of (0,0) marks a station with no place on the map, so it is never picked.
            if (x == 0 && y == 0) continue;
            if (minX <= x && x <= maxX && minY <= y && y <= maxY) {
                if (nearest != null) {
                    // Squared distances are enough for comparing. For example, a tap at (100,100)
                    // prefers a station at (110,100), squared distance 100, over one at (100,120),
                    // squared distance 400. On a tie the earlier station is kept.
                    double d1 = Math.pow(Float.parseFloat(nearest.mapX) - point.x, 2) + Math.pow(Float.parseFloat(nearest.mapY) - point.y, 2);
                    double d2 = Math.pow(x - point.x, 2) + Math.pow(y - point.y, 2);
                    if (d2 < d1) nearest = s;
                } else nearest = s;
            }
        }
        return (nearest == null) ? null : TransitData.findStation(nearest.code);
    }

    public static List<PointF> getRoutePoints(Line2 line) {
        List<PointF> points = new ArrayList<>();
        if (line != null) {
            for (Integer id : line.stationIds) {
                PointF pt = toPoint(TransitData.getStation(id));
                // A point that is already listed is skipped, so a line that passes a map position
                // twice adds it once; PointF equality compares coordinates.
                if (!points.contains(pt)) points.add(pt);
            }
        }
        return points;
    }

    /**
     * An empty name returns an empty list without scanning SearchState.lineList.
     */
    public static List<Line2> findRoutes(String name) {
        List<Line2> lines = new ArrayList<>();
        if (!StringUtils.isEmpty(name)) {
            for (Line2 RouteInfo : SearchState.lineList) {
                if (SearchState.stationContains(RouteInfo.code, name)) lines.add(RouteInfo);
            }
        }
        return lines;
    }

    public static List<PointF> stationPoints(List<Station2> stations) {
        List<PointF> points = new ArrayList<>();
        if (stations != null) {
            for (Station2 station : stations) {
                points.add(toPoint(station));
            }
        }
        return points;
    }

    public static List<Station2> findStations(String name) {
        List<Station2> stations = new ArrayList<>();
        if (!StringUtils.isEmpty(name)) {
            for (Station2 station : TransitData.stations) {
                // A station already in the list is skipped, so a station that repeats in
                // TransitData.stations is listed once.
                if (stations.contains(station)) continue;
                if (SearchState.stationContains(station.code, name)) stations.add(station);
            }
            SearchState.sortStations(stations);
        }
        return stations;
    }

}
