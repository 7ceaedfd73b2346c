/*
 * Shows one station at close zoom and, if asked, runs a nearby POI search around it. newInstance
 * stores the station id and nearby type in the arguments, and onCreateView reads them before it
 * builds the map. The nearby button reuses the base dialog, which searches around the camera
 * centre rather than the station.
 */
package com.jalvovia.metromanhk.map;

import lib.common.util.BitmapUtils;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.MapView;
import com.jalvovia.metromanhk.R;
import com.jalvovia.metromanhk.common.Permissions;
import com.jalvovia.planner.Station;
import com.jalvovia.planner.TransitData;

public class StationMapFragment extends MapFragment {
    /**
     * Both fields are read from the arguments. A missing key or a missing bundle leaves them at 0,
     * so nearbyType 0 still triggers a search of category 0.
     */
    protected int stationId;
    protected int nearbyType;

    public static StationMapFragment newInstance(final int stationId, final int nearbyType) {
        Bundle args = new Bundle();
        args.putInt("ARG_STATION", stationId);
        args.putInt("ARG_NEARBY", nearbyType);

        StationMapFragment fragment = new StationMapFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void readArguments() {
        if (getArguments() == null) {
            return;
        }

        stationId = getArguments().getInt("ARG_STATION");
        nearbyType = getArguments().getInt("ARG_NEARBY");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        readArguments();

        View view = inflater.inflate(R.layout.fragment_map_station, container, false);
        mapView = (MapView) view.findViewById(R.id.station_map_view);
        nearbyFab = (FloatingActionButton) view.findViewById(R.id.station_map_nearby_fab);

        initMap(savedInstanceState, BitmapUtils.getScreenSize(getContext()));
        enableMyLocation(false);
        bindNearbyButton();
        bindCloseFab(view);

        showStation();

        Permissions.requestPermissions(activity);
        return view;
    }

    private void showStation() {
        Station info = TransitData.getStationUno(stationId);
        double latitude = Double.parseDouble(info.latitude);
        double longitude = Double.parseDouble(info.longitude);

        // Zoom 17, the same level moveCameraToMarker uses.
        moveCamera(17f, latitude, longitude);

        // a negative type means no nearby search
        if (nearbyType >= 0) {
            // Results come back through onPoiSearched, whose fitMarkers call replaces this zoom-17
            // view.
            searchPoi(nearbyType, latitude, longitude);
        }
    }
}
