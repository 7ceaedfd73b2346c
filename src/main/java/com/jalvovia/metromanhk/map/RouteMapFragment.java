/*
 * Draws the current journey: each leg is split into station-to-station segments in the line's
 * colour. Departure, stop, transfer and arrival markers are then placed at segment endpoints, and
 * the camera is fitted to them. buildSegments must run before buildMarkers, because markers take
 * their positions from the segments list by index. newInstance loads all transit data, since
 * segment paths and station lookups read it.
 */
package com.jalvovia.metromanhk.map;

import lib.common.util.BitmapUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.Marker;
import com.jalvovia.metromanhk.R;
import com.jalvovia.metromanhk.common.AppSettings;
import com.jalvovia.metromanhk.common.Permissions;
import com.jalvovia.metromanhk.common.StationNames;
import com.jalvovia.metromanhk.helper.RouteTextBuilder;
import com.jalvovia.planner.Journey;
import com.jalvovia.planner.LatLng2;
import com.jalvovia.planner.RouteInfo;
import com.jalvovia.planner.Station;
import com.jalvovia.planner.TransitData;

import java.util.ArrayList;
import java.util.List;

public class RouteMapFragment extends MapFragment {
    /**
     * Filled by buildSegments in journey order, with one entry per consecutive pair of station
     * names in each leg.
     */
    private List<RouteSegment> segments = new ArrayList<>();
    private List<StationMarker> markers = new ArrayList<>();

    public static RouteMapFragment newInstance() {
        TransitData.loadInfoAll();

        Bundle args = new Bundle();
        RouteMapFragment fragment = new RouteMapFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_map_route, container, false);
        mapView = (MapView) view.findViewById(R.id.route_map_view);

        initMap(savedInstanceState, BitmapUtils.getScreenSize(getContext()));
        if (AppSettings.isChineseLocale()) {
            map.setMapType(5);
        }
        enableMyLocation(false);
        bindCloseFab(view);

        buildSegments();
        buildMarkers();

        Permissions.requestPermissions(activity);
        return view;
    }

    private void buildSegments() {
        Journey journey = RouteTextBuilder.getCurrentRoute();
        segments.clear(); // a view built again starts from no segments

        // For example, a leg from A stopping at S1 and S2 and ending at B gives the names A, S1,
        // S2, B and three segments: A-S1, S1-S2 and S2-B.
        for (int i = 0; i < journey.legs.size(); i++) {
            RouteInfo rail = journey.legs.get(i);

            List<String> names = new ArrayList<>();
            names.add(rail.fromStation);
            names.addAll(rail.stopStations);
            names.add(rail.toStation);

            for (int j = 0; j < names.size() - 1; j++) {
                RouteSegment segment = new RouteSegment(rail.lineCode, names.get(j), names.get(j + 1));
                segments.add(segment);
            }
        }

        // Each segment after the first draws a connector from the previous segment's end before
        // its own line. This bridges gaps between paths; at a transfer the connector takes the new
        // leg's colour.
        for (int i = 0; i < segments.size(); i++) {
            RouteSegment segment = segments.get(i);
            if (i != 0) {
                segment.joinPrevious(segments.get(i - 1));
            }
            segment.drawLine();
        }
    }

    private void buildMarkers() {
        Journey journey = RouteTextBuilder.getCurrentRoute();
        markers.clear();

        // each leg has one segment per stop plus a final one ending at its arrival station
        int segmentIndex = 0;
        for (int i = 0; i < journey.legs.size(); i++) {
            RouteInfo rail = journey.legs.get(i);

            // Only the first leg gets a departure marker, at the first point of segment 0.
            if (i == 0) {
                LatLng2 point = segments.get(segmentIndex).firstPoint();
                if (point != null) {
                    StationMarker departure = new StationMarker(
                            rail.fromStation,
                            point.latitude,
                            point.longitude,
                            departureIcon);
                    markers.add(departure);
                }
            }

            for (int n = 0; n < rail.stopStations.size(); n++) {
                // In the example leg, S1 takes the end of segment 0 and S2 the end of segment 1,
                // leaving segmentIndex at S2-B.
                LatLng2 points = segments.get(segmentIndex).lastPoint();
                if (points != null) {
                    StationMarker stop = new StationMarker(
                            rail.stopStations.get(n),
                            points.latitude,
                            points.longitude,
                            stopIcon);
                    markers.add(stop);
                }

                segmentIndex++;
            }

            // The leg's last segment ends at its arrival station. The final leg marks it with the
            // arrival icon and the others with the transfer icon, so a transfer station is marked
            // once, by the leg that arrives there.
            if (i == journey.legs.size() - 1) {
                LatLng2 points = segments.get(segmentIndex).lastPoint();
                if (points != null) {
                    StationMarker destination = new StationMarker(
                            rail.toStation,
                            points.latitude,
                            points.longitude,
                            arrivalIcon);
                    markers.add(destination);
                }
            } else {
                LatLng2 points = segments.get(segmentIndex).lastPoint();
                if (points != null) {
                    StationMarker transfer = new StationMarker(
                            rail.toStation,
                            points.latitude,
                            points.longitude,
                            transferIcon);
                    markers.add(transfer);
                }
            }

            // Steps past the leg's final segment so the next leg starts at its own first one; in a
            // journey whose first leg is the example, the next leg starts at index 3.
            segmentIndex++;
        }

        // Markers reach the map only here, once all positions are known, in order from departure
        // to arrival.
        List<Marker> mapMarkers = new ArrayList<>();
        for (StationMarker marker : markers) {
            mapMarkers.add(marker.createMarker());
        }

        fitMarkers(mapMarkers);
    }

    private class RouteSegment {
        private int lineColor;
        private List<LatLng2> points;

        /**
         * The colour comes from the line code and the path from the rail geometry between the two
         * stations. With no geometry, a straight two-point line between the stations' stored
         * coordinates is used instead.
         */
        private RouteSegment(String lineCode, String fromStation, String toStation) {
            lineColor = RouteTextBuilder.getLineColor(lineCode);
            points = TransitData.getRailPath(lineCode, fromStation, toStation);

            if (points.isEmpty()) {
                Station s1 = TransitData.findUno(fromStation);
                Station s2 = TransitData.findUno(toStation);

                points.add(new LatLng2(
                        Double.parseDouble(s1.latitude),
                        Double.parseDouble(s1.longitude)));

                points.add(new LatLng2(
                        Double.parseDouble(s2.latitude),
                        Double.parseDouble(s2.longitude)));
            }
        }

        /**
         * Returns null for an empty path, which callers treat as having no position.
         */
        private LatLng2 firstPoint() {
            return points.size() > 0 ? points.get(0) : null;
        }

        private LatLng2 lastPoint() {
            return points.size() > 0 ? points.get(points.size() - 1) : null;
        }

        private void drawLine() {
            addPolyline(8, lineColor, points);
        }

        /**
         * Skips if either end is missing or if the two points are exactly equal as doubles, so
         * touching segments get no extra line. Otherwise it draws a two-point line of width 8 in
         * this segment's colour.
         */
        private void joinPrevious(final RouteSegment segment) {
            if (segment == null) {
                return;
            }

            LatLng2 p1 = segment.lastPoint();
            LatLng2 p2 = firstPoint();

            if (p1 == null || p2 == null) {
                return;
            }

            if (p1.latitude == p2.latitude && p1.longitude == p2.longitude) {
                return;
            }

            List<LatLng2> points = new ArrayList<>();
            points.add(p1);
            points.add(p2);

            addPolyline(8, lineColor, points);
        }
    }

    private class StationMarker {
        private String name;
        private double latitude;
        private double longitude;
        private BitmapDescriptor icon;

        private StationMarker(String station, double latitude, double longitude, BitmapDescriptor icon) {
            // The label is the localized name looked up by the id of the resolved station, not the
            // string passed in.
            this.name = StationNames.stationNameById(TransitData.findStation(station).id);
            this.latitude = latitude;
            this.longitude = longitude;
            this.icon = icon;
        }

        private Marker createMarker() {
            return addLabeledMarker(name, null, latitude, longitude, icon);
        }
    }
}
