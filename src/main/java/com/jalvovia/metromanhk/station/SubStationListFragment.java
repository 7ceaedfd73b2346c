/*
 * A station list that fills in one end of the search instead of opening a station: the purpose
 * given to newInstance travels in the fragment arguments, and a pick writes the chosen station
 * into SearchState and then goes back.
 */
package com.jalvovia.metromanhk.station;

import android.os.Bundle;

import com.jalvovia.metromanhk.common.SearchState;
import com.jalvovia.planner.Station2;
import com.jalvovia.planner.TransitData;

/**
 * The station list as a picker for the search: purpose 0 sets the departure, 1 the arrival.
 */
public class SubStationListFragment extends StationListFragment {
    private static final String ARG_PURPOSE = "ARG_PURPOSE";

    public static SubStationListFragment newInstance(int purpose) {
        Bundle args = new Bundle();
        args.putInt(ARG_PURPOSE, purpose);
        SubStationListFragment fragment = new SubStationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onStationPicked(Station2 station) {
        // Any purpose other than 0 sets the arrival.
        if (getArguments().getInt(ARG_PURPOSE) == 0) {
            SearchState.fromStation = TransitData.getStationUno(station.id);
        } else {
            SearchState.toStation = TransitData.getStationUno(station.id);
        }
        popBack();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
