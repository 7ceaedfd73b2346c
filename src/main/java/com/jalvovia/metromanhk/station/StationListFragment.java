/*
 * Lists stations in sections: recent stations first, then each line's stations in
 * SearchState.lineList order. onVisible rebuilds the full lists, and showStations filters them by
 * the search text into the shown lists, giving the list a new adapter. A tap maps its position
 * back through those shown lists.
 */
package com.jalvovia.metromanhk.station;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvovia.metromanhk.R;
import com.jalvovia.metromanhk.adapter.RecyclerItemClickListener;
import com.jalvovia.metromanhk.adapter.SectionListAdapter;
import com.jalvovia.metromanhk.common.SearchState;
import com.jalvovia.metromanhk.core.RecentStations;
import com.jalvovia.metromanhk.fragment.BaseFragment;
import com.jalvovia.metromanhk.helper.TimetableHelper;
import com.jalvovia.planner.Line2;
import com.jalvovia.planner.Station2;
import com.jalvovia.planner.TransitData;

import java.util.ArrayList;
import java.util.List;

/**
 * The Station tab: the recent stations, then the stations of each line, filtered by the search
 * box. A station opens its information.
 */
public class StationListFragment extends BaseFragment implements RecyclerItemClickListener.ItemClickCallback {
    protected RecyclerView recyclerView;
    protected SectionListAdapter adapter;
    protected String query = "";

    /**
     * The full lists, rebuilt in onVisible. Entry i of stations belongs to entry i of lines.
     */
    private final List<Line2> lines = new ArrayList<>();
    private final List<List<Station2>> stations = new ArrayList<>();
    /**
     * The filtered copies that the adapter shows and onItemClick looks positions up in. They must
     * always come from the same filter run as the adapter.
     */
    private final List<Line2> shownLines = new ArrayList<>();
    private final List<List<Station2>> shownStations = new ArrayList<>();

    public static StationListFragment newInstance() {
        Bundle args = new Bundle();
        StationListFragment fragment = new StationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_station_list, container, false);
        recyclerView = root.findViewById(R.id.station_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(activity, this));
        recyclerView.addOnScrollListener(createScrollListener());
        configureSearch(root, TransitData.getLangName("HintStation"), new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Trimmed and lower-cased once here, so the filter compares against lower-case
                // names.
                query = text.trim().toLowerCase();
                showStations();
                return false;
            }
        });
        return root;
    }

    /**
     * Rebuilt each time the list shows, as searches add recent stations.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        lines.clear();
        stations.clear();
        List<Station2> recent = new ArrayList<>();
        for (String code : RecentStations.codes) {
            // Codes with no station in the loaded city are dropped.
            Station2 station = TransitData.findStation(code);
            if (station != null) recent.add(station);
        }
        if (!recent.isEmpty()) {
            // The recent section's heading entry is a Line2 built from Integer.MIN_VALUE. It is
            // added only when some recent station is found.
            lines.add(new Line2(Integer.MIN_VALUE));
            stations.add(recent);
        }
        for (Line2 line : SearchState.lineList) {
            List<Station2> list = new ArrayList<>();
            for (int id : line.stationIds) list.add(TransitData.getStation(id));
            lines.add(line);
            stations.add(list);
        }
        showStations();
    }

    private void showStations() {
        TimetableHelper.filterBySearch(query, lines, stations, shownLines, shownStations);
        // A new adapter on every keystroke and every visit, so the positions always match
        // shownStations.
        adapter = TimetableHelper.buildTable(shownLines, shownStations);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        Station2 station = TimetableHelper.findEntry(adapter, shownStations, position);
        if (station != null) {
            // A null result, such as from a heading row, is ignored.
            onStationPicked(station);
        }
    }

    protected void onStationPicked(Station2 station) {
        // Subclasses can override this to use the picked station in another way.
        navigateTo(StationInfoFragment.newInstance(station.id));
    }

    @Override
    public boolean onBackPressed() {
        return super.handleBackPress();
    }
}
