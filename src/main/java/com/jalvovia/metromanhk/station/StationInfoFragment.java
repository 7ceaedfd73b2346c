/*
 * Builds a station's page in code. An info text sits at the top, with buttons for the station map
 * and the metro view. Below that, for every way through the station, come a heading with its
 * service days and the weekday and holiday timetables, each laid out one hour per line.
 * TimetableHelper finds the ways and splits the times, and this class only assembles the views.
 */
package com.jalvovia.metromanhk.station;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvovia.metromanhk.R;
import com.jalvovia.metromanhk.common.StationNames;
import com.jalvovia.metromanhk.fragment.BaseFragment;
import com.jalvovia.metromanhk.fragment.metro.MetroSubFragment;
import com.jalvovia.metromanhk.helper.TimetableHelper;
import com.jalvovia.metromanhk.map.StationMapFragment;
import com.jalvovia.planner.Line;
import com.jalvovia.planner.Line2;
import com.jalvovia.planner.Station2;
import com.jalvovia.planner.Station3;
import com.jalvovia.planner.TransitData;

import java.util.ArrayList;
import java.util.List;

import lib.common.util.StringUtils;

/**
 * A station's information, then for each of its platforms the service span and the weekday and
 * holiday timetables by hour.
 */
public class StationInfoFragment extends BaseFragment {
    private static final String ARG_STATION = "ARG_STATION";

    public static StationInfoFragment newInstance(int stationId) {
        Bundle args = new Bundle();
        args.putInt(ARG_STATION, stationId);
        StationInfoFragment fragment = new StationInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The id comes from the arguments saved by newInstance, so it survives the fragment being
        // re-created.
        int stationId = getArguments().getInt(ARG_STATION);
        Station2 station = TransitData.getStation(stationId);
        View root = inflater.inflate(R.layout.fragment_station_info, container, false);
        configureToolbar(root, true, StationNames.stationNameById(stationId));

        // Loads all station info before buildStationInfo reads it.
        TransitData.loadInfoAll();
        Station3 info = TransitData.buildStationInfo(stationId);
        ((TextView) root.findViewById(R.id.station_info_text)).setText(TimetableHelper.buildSpannedText(StringUtils.format("%s<;>%s<;>%s<;>%s<;>%s",
                info.name, info.address, info.phone, info.openTime, info.notes)));
        Button mapButton = root.findViewById(R.id.station_info_map);
        mapButton.setText(TransitData.getLangName("Map"));
        mapButton.setOnClickListener(v -> openPage(StationMapFragment.newInstance(stationId, -1)));
        Button metroButton = root.findViewById(R.id.station_info_metro);
        metroButton.setText(TransitData.getLangName("Metro"));
        metroButton.setOnClickListener(v -> openPage(MetroSubFragment.newInstance(2, stationId)));

        LinearLayout linesView = root.findViewById(R.id.station_info_lines);
        List<Line2> lines = new ArrayList<>();
        List<List<Line>> ways = new ArrayList<>();
        // Fills the two lists for this station. The loop below uses only the ways, grouped by
        // line.
        TimetableHelper.collectLines(station, lines, ways);
        for (List<Line> lineWays : ways) {
            for (Line way : lineWays) {
                TextView header = new TextView(activity);
                header.setText(TimetableHelper.buildHeader(stationId, way.id));
                header.append("\n" + TimetableHelper.describeServiceDays(station, way));
                linesView.addView(header);
                // Type 0 is weekdays and type 1 holidays. A way with no times for a type gets no
                // block, so it shows only its heading.
                addTimetable(linesView, 0, "Weekdays", stationId, way.id);
                addTimetable(linesView, 1, "Holidays", stationId, way.id);
            }
        }
        return root;
    }

    private void addTimetable(LinearLayout parent, int type, String label, int stationId, int wayId) {
        List<String> hours = new ArrayList<>();
        List<List<String>> minutes = new ArrayList<>();
        // Fills parallel lists, with one entry of minutes for each hour.
        TimetableHelper.splitByHour(type, stationId, wayId, hours, minutes);
        if (hours.isEmpty()) return;
        StringBuilder text = new StringBuilder(TransitData.getLangName(label));
        for (int i = 0; i < hours.size(); i++) {
            // The hour is right-aligned to two characters. Example: hour "5" with minutes ["02",
            // "14"] gives the line " 5 | 02 14".
            text.append(StringUtils.format("\n%2s | %s", hours.get(i), String.join(" ", minutes.get(i))));
        }
        TextView view = new TextView(activity);
        view.setText(text);
        parent.addView(view);
    }
}
