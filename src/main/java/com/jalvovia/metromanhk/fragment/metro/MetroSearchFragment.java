/*
 * Shows a zoomable metro map with a search box whose matches fill one list, with matching lines
 * first and then matching stations. Picking a list row highlights a line's route, or marks a
 * station as the via point, and centers the map on it. A single tap on the map finds the nearest
 * station and offers a menu to make it the departure or arrival or to open its map or info page.
 * The selected line and the three stations change only through updateMarkers, which also redraws
 * the map and shows or hides the clear button. Once departure and arrival are both set and differ,
 * a confirm dialog copies them into SearchState and opens the results page.
 */
package com.jalvovia.metromanhk.fragment.metro;

import lib.common.util.DialogUtils;
import lib.common.util.StringUtils;

import android.content.DialogInterface;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import com.jalvovia.metromanhk.R;
import com.jalvovia.metromanhk.adapter.LanguageAdapter;
import com.jalvovia.metromanhk.adapter.RecyclerItemClickListener;
import com.jalvovia.metromanhk.common.AdManager;
import com.jalvovia.metromanhk.common.SearchState;
import com.jalvovia.metromanhk.common.StationNames;
import com.jalvovia.metromanhk.fragment.BaseFragment;
import com.jalvovia.metromanhk.map.StationMapFragment;
import com.jalvovia.metromanhk.fragment.result.ResultFragment;
import com.jalvovia.metromanhk.station.StationInfoFragment;
import com.jalvovia.metromanhk.helper.StationFinder;
import com.jalvovia.metromanhk.view.MetroView;
import com.jalvovia.planner.Line2;
import com.jalvovia.planner.Station2;
import com.jalvovia.planner.TransitData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MetroSearchFragment extends BaseFragment implements RecyclerItemClickListener.ItemClickCallback {
    protected MetroView metroView;
    protected FloatingActionButton clearFab;
    protected RecyclerView recyclerView;

    private Line2 selectedLine;
    private Station2 startStation;
    private Station2 endStation;
    private Station2 viaStation;

    /**
     * Starts as the empty string, so the updateQuery("") call during lazy init matches it and does
     * nothing; refreshResults must then be called on its own to attach the first, empty adapter.
     */
    private String query = "";
    /**
     * lines and stations together form the result list: rows below lines.size() are lines, and the
     * rows after them are stations in order.
     */
    private List<Line2> lines = new ArrayList<>();
    private List<Station2> stations = new ArrayList<>();

    public static MetroSearchFragment newInstance() {
        Bundle args = new Bundle();
        MetroSearchFragment fragment = new MetroSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /* listener methods */
    private View.OnTouchListener createTouchListener() {
        // One detector serves every event from this listener, so it can track tap and double-tap
        // timing across events.
        final GestureDetector gesture = new GestureDetector(activity, createGestureListener());

        return (v, event) -> onMapTouch(gesture, v, event);
    }

    /**
     * Runs for every touch event, hiding the keyboard and calling performClick each time; the
     * detector's return value is passed back, so events it does not claim still reach the map
     * view's own handling.
     */
    private boolean onMapTouch(GestureDetector gesture, View view, MotionEvent event) {
        hideKeyboard();
        view.performClick();

        return gesture.onTouchEvent(event);
    }

    private GestureDetector.SimpleOnGestureListener createGestureListener() {
        return new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Returning false leaves the double tap unclaimed by this listener.
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Taps are ignored until the map image is ready; screen coordinates are converted
                // to image coordinates before the nearest station is looked up, and a null
                // conversion or no nearby station shows no menu.
                if (metroView.isReady()) {
                    PointF sCoord = metroView.viewToSourceCoord(e.getX(), e.getY());
                    if (sCoord != null) {
                        Station2 station = StationFinder.findStationNear(sCoord);
                        if (station != null) {
                            showStationMenu(station);
                        }
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }
        };
    }

    private SearchView.OnQueryTextListener createQueryListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing shows the list again after a row pick has hidden it.
                recyclerView.setVisibility(View.VISIBLE);
                updateQuery(newText);

                // Returning false leaves the SearchView's default handling of the text in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                updateQuery(query);

                return false;
            }
        };
    }

    /* alert dialog listeners */
    private void showStationMenu(Station2 station) {
        String title = StationNames.stationNameById(station.id);
        // The order of these four choices is the option index handled in onStationMenuChosen: 0
        // departure, 1 arrival, 2 map, 3 info.
        CharSequence[] choices = {TransitData.getLangName("Dep"), TransitData.getLangName("Arr"), TransitData.getLangName("Map"), TransitData.getLangName("Station")};

        DialogUtils.createBuilder(activity, title, null)
                .setSingleChoiceItems(choices, -1, (dialogInterface, option) -> onStationMenuChosen(station, dialogInterface, option))
                .setNegativeButton(TransitData.getLangName("Cancel"), null)
                .show();
    }

    /**
     * A station keeps only one role: choosing departure for a station that was the arrival or via
     * point clears that role first. For example, if B is the arrival and B is picked as departure,
     * the arrival becomes null and no search prompt appears. Passing null as the line clears any
     * highlighted line.
     */
    private void onStationMenuChosen(Station2 station, DialogInterface dialog, int option) {
        if (option == 0) {
            if (endStation != null && endStation.id == station.id) {
                endStation = null;
            }
            if (viaStation != null && viaStation.id == station.id) {
                viaStation = null;
            }
            updateMarkers(null, station, endStation, viaStation);
            promptSearch();
        } else if (option == 1) {
            if (startStation != null && startStation.id == station.id) {
                startStation = null;
            }
            if (viaStation != null && viaStation.id == station.id) {
                viaStation = null;
            }
            updateMarkers(null, startStation, station, viaStation);
            promptSearch();
        } else if (option == 2) {
            BaseFragment fragment = StationMapFragment.newInstance(station.id, -1);
            navigateTo(fragment);
        } else if (option == 3) {
            BaseFragment fragment = StationInfoFragment.newInstance(station.id);
            navigateTo(fragment);
        }

        dialog.dismiss();
    }

    private void promptSearch() {
        // A search is offered only when both ends are set and are different stations.
        if (startStation == null || endStation == null || startStation.id == endStation.id) {
            return;
        }

        String title = TransitData.getLangName("MsgSearchNow");
        // Builds a message such as "Start→End" from the two station names.
        String message = StringUtils.format("%s%s%s", StationNames.stationNameById(startStation.id), "→", StationNames.stationNameById(endStation.id));
        String positive = TransitData.getLangName("Search");
        String negative = TransitData.getLangName("Cancel");
        DialogInterface.OnClickListener positiveListener = (dialog, option) -> onSearchConfirmed(dialog, option);
        DialogUtils.showDialog(activity, title, message, positive, negative, positiveListener, null);
    }

    private void onSearchConfirmed(DialogInterface dialog, int option) {
        // Station ids are converted with getStationUno before being stored as the search endpoints
        // for the results page.
        SearchState.fromStation = TransitData.getStationUno(startStation.id);
        SearchState.toStation = TransitData.getStationUno(endStation.id);
        // Only when searchType is 4 is the travel time reset to the current moment.
        if (SearchState.searchType == 4) {
            SearchState.travelTime = new Date();
        }

        BaseFragment fragment = ResultFragment.newInstance();
        navigateTo(fragment);
    }

    @Override
    public void onItemClick(View view, int index) {
        // Maps a row index onto the combined list. With 2 lines and 3 stations, rows 0–1 pick
        // lines, rows 2–4 pick stations 0–2 (index minus 2), and row 5 or later is ignored.
        PointF pCoord;
        if (index < lines.size()) {
            hideKeyboard();
            recyclerView.setVisibility(View.INVISIBLE);

            Line2 line = lines.get(index);
            updateMarkers(line, null, null, null);
            List<PointF> cords = StationFinder.getRoutePoints(line);
            // The line is already highlighted at this point; an empty route only skips the
            // centering step.
            if (cords.isEmpty()) {
                return;
            }
            pCoord = cords.get(0);
        } else if (index < lines.size() + stations.size()) {
            hideKeyboard();
            recyclerView.setVisibility(View.INVISIBLE);

            Station2 station = stations.get(index - lines.size());
            // The picked station becomes the via point, so it is removed from departure or arrival
            // if it held either.
            if (startStation != null && startStation.id == station.id) {
                startStation = null;
            }
            if (endStation != null && endStation.id == station.id) {
                endStation = null;
            }
            updateMarkers(null, startStation, endStation, station);
            pCoord = StationFinder.toPoint(station);
        } else {
            return;
        }
        metroView.centerOn(pCoord);
    }

    @Override
    public boolean onBackPressed() {
        return super.handleBackPress();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_metro, container, false);
        metroView = (MetroView) view.findViewById(R.id.metro_view);
        clearFab = (FloatingActionButton) view.findViewById(R.id.metro_clear_fab);
        recyclerView = (RecyclerView) view.findViewById(R.id.metro_recycler_view);

        // Wires the search box with its hint text and the query listener that filters the list.
        configureSearch(view, TransitData.getLangName("HintMetro"), createQueryListener());

        return view;
    }

    @Override
    public void onLazyInitView(final Bundle savedInstanceState) {
        // Runs once the fragment is first shown, after onCreateView has found the views these
        // setup calls rely on.
        super.onLazyInitView(savedInstanceState);
        setupMetroView();
        setupClearFab();
        setupRecyclerView();

        updateQuery("");

        updateMarkers(null, null, null, null);
        refreshResults();

        AdManager.showGmsInterstitial();
    }

    private void setupMetroView() {
        metroView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
        metroView.setImage(StationFinder.getImageSource());
        metroView.setOnTouchListener(createTouchListener());
    }

    private void onClearClicked(View v) {
        updateMarkers(null, null, null, null);
    }

    /**
     * The parameters share names with the fields, so this.* is used to store them; all four fields
     * are replaced on every call, so anything passed as null is cleared.
     */
    private void updateMarkers(Line2 line, Station2 startStation, Station2 endStation, Station2 transferStation) {
        selectedLine = line;
        this.startStation = startStation;
        this.endStation = endStation;
        this.viaStation = transferStation;
        // A selected line takes priority: its route points are drawn and the station arguments are
        // not drawn, although they are still stored.
        if (line != null) {
            List<PointF> cords = StationFinder.getRoutePoints(line);
            metroView.addStops(cords);
        } else {
            // With nothing selected the map is reset; otherwise all three marker points are passed
            // together, so a null station may sit beside set ones.
            if (startStation == null && endStation == null && transferStation == null) {
                metroView.reset();
            } else {
                PointF sCords = StationFinder.toPoint(startStation);
                PointF eCords = StationFinder.toPoint(endStation);
                PointF tCords = StationFinder.toPoint(transferStation);
                metroView.setMarkers(sCords, eCords, tCords);
            }
        }
        updateFabVisibility();
    }

    private void updateQuery(String query) {
        // Trimmed and lower-cased before comparing, so "Central " and "central" count as the same
        // query and do not repeat the search.
        query = query.trim().toLowerCase();
        if (!StringUtils.equals(query, this.query)) {
            this.query = query;

            lines = StationFinder.findRoutes(query);
            stations = StationFinder.findStations(query);

            refreshResults();
        }
    }

    /**
     * Rows are built in the same order that onItemClick decodes, with lines first and then
     * stations; a new adapter is attached on each call.
     */
    private void refreshResults() {
        List<String> data = new ArrayList<>();
        for (Line2 l : lines) {
            data.add(StationNames.localNameByCode(l.code));
        }
        for (Station2 s : stations) {
            data.add(StationNames.localNameByCode(s.code));
        }

        RecyclerView.Adapter adapter = new LanguageAdapter(data);
        recyclerView.setAdapter(adapter);
    }

    private void setupClearFab() {
        clearFab.setOnClickListener((v) -> onClearClicked(v));
    }

    private void updateFabVisibility() {
        // Uses the non-short-circuit |, so all four fields are checked; the button shows when any
        // one of them is set.
        Boolean show = selectedLine != null | startStation != null | endStation != null | viaStation != null;
        if (show) {
            clearFab.show();
        } else {
            clearFab.hide();
        }
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        // Row taps are reported back to onItemClick on this fragment.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(activity, this));
        recyclerView.addOnScrollListener(createScrollListener());
    }
}
