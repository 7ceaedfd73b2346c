/*
 * Lists one row per city for the city and route-map choices. The rows come from the given text,
 * one line each, or from TransitData.cities when that text is blank. Each row's startMinutes is
 * then overwritten with the version RouteMaps finds installed. The row shows that version before
 * an arrow when it has one.
 */
package com.jalvovia.metromanhk.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvovia.metromanhk.R;
import com.jalvovia.metromanhk.common.RouteMaps;
import com.jalvovia.metromanhk.model.StopTime;
import com.jalvovia.planner.City;
import com.jalvovia.planner.TransitData;

import java.util.ArrayList;
import java.util.List;

import lib.common.util.StringUtils;
import lib.common.util.TextFormatter;

/**
 * The cities of the update server's version.txt, or without it the known cities, each with its
 * installed version: "v1 → v2" when a city is both installed and served.
 */
public class CityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows in display order. getStop and onBindViewHolder index into this list directly.
     */
    private final List<StopTime> stops = new ArrayList<>();

    public CityAdapter(String cityData) {
        if (StringUtils.isBlank(cityData)) {
            for (City city : TransitData.cities) {
                StopTime stop = new StopTime();
                stop.stationCode = city.code;
                stops.add(stop);
            }
        } else {
            for (String line : StringUtils.splitLines(cityData.trim())) {
                stops.add(new StopTime(line));
            }
        }
        // Runs for both sources. A city with no installed data gets null, which hides the arrow
        // prefix.
        for (StopTime stop : stops) {
            stop.startMinutes = RouteMaps.installedVersion(stop.stationCode);
        }
    }

    public StopTime getStop(int position) {
        // Returns null for an index out of range, such as the -1 a tap can report while the list
        // is changing.
        return position >= 0 && position < stops.size() ? stops.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return stops.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_subtitle, parent, false);
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StopTime stop = stops.get(position);
        ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(stop.getStationName());
        // The prefix appears only when both startMinutes and endMinutes are set. Otherwise the row
        // shows only its display text.
        String installed = stop.startMinutes == null || stop.endMinutes == null ? "" : TextFormatter.format(String.valueOf(stop.startMinutes)) + " → ";
        ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(installed + stop.getDisplayText());
    }
}
