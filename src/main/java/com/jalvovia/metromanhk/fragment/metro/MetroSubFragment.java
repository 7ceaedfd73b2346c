/*
 * Shows a map page that either draws the current route or marks one station, depending on the type
 * passed to newInstance. The type and the station id travel in the argument bundle and are read
 * back in onCreateView before the map is drawn.
 */
package com.jalvovia.metromanhk.fragment.metro;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import com.jalvovia.metromanhk.R;
import com.jalvovia.metromanhk.fragment.BaseFragment;
import com.jalvovia.metromanhk.helper.RouteTextBuilder;
import com.jalvovia.metromanhk.helper.StationFinder;
import com.jalvovia.metromanhk.view.MetroView;
import com.jalvovia.planner.Station2;
import com.jalvovia.planner.TransitData;

import java.util.List;

public class MetroSubFragment extends BaseFragment {
    protected MetroView metroView;

    private int metroType;
    private Station2 station;

    /**
     * objId is stored only for type 2 and must be non-null then, because it is unboxed into the
     * bundle; type 1 can pass null.
     */
    public static MetroSubFragment newInstance(int metroType, Integer objId) {
        Bundle args = new Bundle();
        args.putInt("ARG_METRO_TYPE", metroType);
        if (metroType == 2) {
            args.putInt("ARG_STATION", objId);
        }
        MetroSubFragment fragment = new MetroSubFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Must run before updateMarkers, which branches on metroType.
        readArguments();

        View view = inflater.inflate(R.layout.fragment_metro_sub, container, false);
        metroView = (MetroView) view.findViewById(R.id.sub_metro_view);
        setupMetroView();

        bindCloseFab(view);
        updateMarkers();

        return view;
    }

    private void readArguments() {
        // With no arguments metroType stays 0, and updateMarkers then draws nothing.
        if (getArguments() == null) {
            return;
        }
        metroType = getArguments().getInt("ARG_METRO_TYPE");
        if (metroType == 2) {
            int statId = getArguments().getInt("ARG_STATION");
            station = TransitData.getStation(statId);
        }
    }

    // type 1 shows the current route, type 2 a single station
    private void updateMarkers() {
        if (metroType == 1) {
            List<PointF> stations = StationFinder.stationPoints(RouteTextBuilder.getRouteStations());
            List<PointF> destinations = StationFinder.stationPoints(RouteTextBuilder.getRouteDestinations());
            metroView.setRoute(stations, destinations);
            // Centers on the first route station, so the route must contain at least one station.
            PointF pCoord = stations.get(0);
            metroView.centerOn(pCoord);
        } else if (metroType == 2) {
            PointF pCoord = StationFinder.toPoint(station);
            // The station is drawn in the third marker slot, the one the search page uses for its
            // via point.
            metroView.setMarkers(null, null, pCoord);
            metroView.centerOn(pCoord);
        }
    }

    protected void setupMetroView() {
        metroView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        metroView.setImage(StationFinder.getImageSource());
    }
}
