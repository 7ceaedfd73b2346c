/*
 * Shows the whole network on one map: every rail segment is drawn as a coloured line and every
 * station as a point in a single multi-point overlay, with the camera centred on the current city.
 * newInstance loads all transit data first, because onCreateView reads TransitData.rails, latLngs
 * and stations. Location is set up without its button or layer, and permissions are requested
 * after the map is built.
 */
package com.jalvovia.metromanhk.map;

import lib.common.util.BitmapUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MultiPointItem;
import com.amap.api.maps.model.MultiPointOverlay;
import com.amap.api.maps.model.MultiPointOverlayOptions;
import com.jalvovia.metromanhk.R;
import com.jalvovia.metromanhk.common.AppSettings;
import com.jalvovia.metromanhk.common.Permissions;
import com.jalvovia.metromanhk.common.StationNames;
import com.jalvovia.metromanhk.helper.RouteTextBuilder;
import com.jalvovia.planner.RailSegment;
import com.jalvovia.planner.Station;
import com.jalvovia.planner.Station2;
import com.jalvovia.planner.TransitData;

import java.util.ArrayList;
import java.util.List;

public class MetroMapFragment extends MapFragment {
    public static MetroMapFragment newInstance() {
        TransitData.loadInfoAll();

        Bundle args = new Bundle();
        MetroMapFragment fragment = new MetroMapFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_map_metro, container, false);
        mapView = (MapView) view.findViewById(R.id.metro_map_view);

        // The full screen size is the viewport for any bounds fitting.
        initMap(savedInstanceState, BitmapUtils.getScreenSize(getContext()));
        if (AppSettings.isChineseLocale()) {
            map.setMapType(5);
        }
        enableMyLocation(false);
        bindCloseFab(view);

        // Zoom 12 on the current city's centre, before any lines are drawn.
        moveCamera(12f, TransitData.currentCity.latitude, TransitData.currentCity.longitude);

        addRouteLines();
        addStationOverlay();

        Permissions.requestPermissions(activity);
        return view;
    }

    private void addRouteLines() {
        for (RailSegment r : TransitData.rails){
            // A segment whose start index is not below its end index is skipped. subList excludes
            // its end, hence endIndex + 1: start 10 and end 14 draw points 10 through 14, five
            // points.
            if (r.startIndex < r.endIndex) {
                addPolyline(8, RouteTextBuilder.getLineColor(r.lineCode),
                        TransitData.latLngs.subList(r.startIndex, r.endIndex + 1));
            }
        }
    }

    /**
     * One overlay with a single centred icon holds every station, rather than one marker each.
     * Each item carries only a position and the localized name as its title.
     */
    private void addStationOverlay() {
        MultiPointOverlayOptions options = new MultiPointOverlayOptions();
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_blue));
        options.anchor(0.5f, 0.5f);

        MultiPointOverlay overlay = map.addMultiPointOverlay(options);

        List<MultiPointItem> items = new ArrayList<>();

        for (Station2 s : TransitData.stations) {
            String name = StationNames.stationNameById(s.id);
            Station info = TransitData.getStationUno(s.id);

            // Coordinates are stored as strings, so a malformed value throws NumberFormatException
            // and stops the overlay build.
            double latitude = Double.parseDouble(info.latitude);
            double longitude = Double.parseDouble(info.longitude);

            MultiPointItem item = new MultiPointItem(new LatLng(latitude, longitude));
            item.setTitle(name);

            items.add(item);
        }

        overlay.setItems(items);
    }
}
