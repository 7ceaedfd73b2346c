/*
 * Shows the details of one journey from the current search, with a toolbar Share button and header
 * controls to step to the previous or next journey. All clicks, from the toolbar and from the
 * views of the adapter that gets this fragment, go to onClick, which dispatches on the view id.
 * Each leg's shownStops string controls its stop list: "0" is collapsed, and the stop count
 * expands it. Stepping changes SearchState.lastSelection and replaces the page with a fresh
 * instance that loads the route again.
 */
package com.jalvovia.metromanhk.fragment.result;

import lib.common.util.BitmapUtils;
import lib.common.util.DialogUtils;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvovia.metromanhk.R;
import com.jalvovia.metromanhk.adapter.RouteAdapter;
import com.jalvovia.metromanhk.common.AdManager;
import com.jalvovia.metromanhk.common.SearchState;
import com.jalvovia.metromanhk.fragment.BaseFragment;
import com.jalvovia.metromanhk.map.RouteMapFragment;
import com.jalvovia.metromanhk.fragment.metro.MetroSubFragment;
import com.jalvovia.metromanhk.station.StationInfoFragment;
import com.jalvovia.metromanhk.helper.RouteTextBuilder;
import com.jalvovia.planner.Journey;
import com.jalvovia.planner.RouteInfo;
import com.jalvovia.planner.TransitData;

public class RouteFragment extends BaseFragment implements View.OnClickListener {
    private Journey journey;
    private RecyclerView recyclerView;
    private RouteAdapter adapter;

    public static RouteFragment newInstance() {
        Bundle args = new Bundle();
        RouteFragment fragment = new RouteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Loads the journey before inflating, because the toolbar title and the adapter both need
        // it.
        loadRoute();

        View view = inflater.inflate(R.layout.fragment_route, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.route_recycler_view);
        configureToolbar(view, true, RouteTextBuilder.getRouteTitle(), TransitData.getLangName("Share"), this);

        setupRecyclerView();
        setupAdapter();

        AdManager.showQqInterstitial();

        return view;
    }

    /* alert dialog listener*/
    private void onShareChosen(DialogInterface dialog, int option) {
        // Option 0 shares as a message; any other option opens mail with an empty recipient, the
        // share subject and the same text.
        if (option == 0) {
            BitmapUtils.shareMessage(activity, RouteTextBuilder.getShareText());
        } else {
            BitmapUtils.shareMail(activity, "", RouteTextBuilder.getShareSubject(), RouteTextBuilder.getShareText());
        }
        dialog.dismiss();
    }

    /* extra methods */
    private void loadRoute() {
        journey = RouteTextBuilder.getCurrentRoute();
        // Every leg starts collapsed each time the page is created, including after stepping to
        // another journey.
        for (RouteInfo route : journey.legs) {
            route.shownStops = "0";
        }
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void setupAdapter() {
        // Passes this fragment, a View.OnClickListener, to the adapter along with the journey.
        adapter = new RouteAdapter(this, journey);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // After the share dialog opens, control continues; toolbar_button matches none of the
        // later ids, so it ends at the final else return.
        if (v.getId() == R.id.toolbar_button) {
            String title = TransitData.getLangName("Share");
            CharSequence[] choices = {TransitData.getLangName("Message"), TransitData.getLangName("Mail")};
            DialogUtils.createBuilder(activity, title, null)
                    .setSingleChoiceItems(choices, -1, (dialogInterface, option) -> onShareChosen(dialogInterface, option))
                    .setNegativeButton(TransitData.getLangName("Cancel"), null)
                    .show();
        }

        int sIdx;
        if (v.getId() == R.id.route_header_prev) {
            if (RouteTextBuilder.isFirstRoute()) {
                return;
            }
            // Example: with lastSelection 2, the previous button moves to journey 1.
            sIdx = SearchState.lastSelection - 1;
        } else if (v.getId() == R.id.route_header_next) {
            if (RouteTextBuilder.isLastRoute()) {
                return;
            }
            sIdx = SearchState.lastSelection + 1;
        } else {
            BaseFragment fragment;
            if (v.getId() == R.id.route_header_metro) {
                fragment = MetroSubFragment.newInstance(1, null);
            } else if (v.getId() == R.id.route_header_map) {
                fragment = RouteMapFragment.newInstance();
            } else if (v.getId() == R.id.route_line_time_open) {
                // the tag holds the index of the route section
                RouteInfo route = journey.legs.get((Integer) v.getTag());
                // Expands the leg by setting shownStops to its stop count, for example "5" for
                // five stop times.
                route.shownStops = Integer.toString(route.stopTimes.size());
                adapter.notifyDataSetChanged();
                return;
            } else if (v.getId() == R.id.route_line_time_close) {
                RouteInfo route = journey.legs.get((Integer) v.getTag());
                route.shownStops = "0";
                adapter.notifyDataSetChanged();
                return;
            } else if (v.getId() == R.id.route_station_layout_info) {
                // This row's tag holds a station code rather than an index, and the code is looked
                // up to get the station id.
                String stationCode = (String) v.getTag();
                int stationId = TransitData.findStation(stationCode).id;
                fragment = StationInfoFragment.newInstance(stationId);
            } else {
                return;
            }

            openPage(fragment);
            return;
        }

        // The new page is created after lastSelection changes, so it loads the newly selected
        // journey.
        SearchState.lastSelection = sIdx;
        replacePage(RouteFragment.newInstance());
    }
}
