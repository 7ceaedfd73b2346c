/*
 * Place search with live suggestions: each text change is trimmed and, if new, sent as an
 * input-tips request limited to the current city. Replies replace the tips list and rebuild the
 * result list, and tapping a row clears the map, adds one marker for that tip and zooms to it. The
 * map is set up lazily in onLazyInitView, so until then map is null and the base lifecycle
 * forwarding is skipped. The nearby button and its dialog come from the base class.
 */
package com.jalvovia.metromanhk.map;

import lib.common.util.BitmapUtils;
import lib.common.util.StringUtils;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.jalvovia.metromanhk.R;
import com.jalvovia.metromanhk.adapter.LanguageAdapter;
import com.jalvovia.metromanhk.adapter.RecyclerItemClickListener;
import com.jalvovia.metromanhk.common.AppSettings;
import com.jalvovia.metromanhk.common.Permissions;
import com.jalvovia.planner.TransitData;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends MapFragment
        implements Inputtips.InputtipsListener, RecyclerItemClickListener.ItemClickCallback {
    protected RecyclerView resultList;

    /**
     * The last non-empty trimmed query that was sent, used to skip a repeat of the same request.
     */
    protected String lastQuery = "";

    /**
     * Filtered suggestions shown in resultList; row positions index into this list.
     */
    List<Tip> tips = new ArrayList<>();

    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        // A failure code still clears and refreshes, so old suggestions disappear.
        tips.clear();

        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (list != null) {
                for (Tip tip : list) {
                    // A tip with no name or no point is dropped, because rows show the name and
                    // addTipMarker reads the point.
                    if(StringUtils.isEmpty(tip.getName()) || tip.getPoint() == null) {
                        continue;
                    }

                    tips.add(tip);
                }
            }
        }

        refreshResultList();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SearchFragment.
     */
    public static SearchFragment newInstance() {
        Bundle args = new Bundle();
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        mapView = (MapView) view.findViewById(R.id.map_view);
        nearbyFab = (FloatingActionButton) view.findViewById(R.id.map_nearby_fab);
        resultList = (RecyclerView) view.findViewById(R.id.map_recycler_view);

        configureSearch(view, TransitData.getLangName("HintMap"), createQueryListener());

        return view;
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // The content area size, not the full screen size, is the fitting viewport here.
        initMap(savedInstanceState, BitmapUtils.getContentSize(getContext()));
        enableMyLocation(true);
        bindNearbyButton();
        setupResultList();

        moveCamera(12f, TransitData.currentCity.latitude, TransitData.currentCity.longitude);

        Permissions.requestPermissions(activity);
    }

    @Override
    public boolean onBackPressed() {
        return super.handleBackPress();
    }

    @Override
    public void onItemClick(View view, int position) {
        // A position outside the current tips, such as -1, is ignored.
        if (position < 0) {
            return;
        }

        if (position > tips.size() - 1) {
            return;
        }

        hideKeyboard();
        resultList.setVisibility(View.INVISIBLE);

        // Earlier tip or nearby markers are removed so only the chosen place is shown.
        map.clear();

        Marker marker = addTipMarker(tips.get(position));
        moveCameraToMarker(marker);
    }

    protected void updateQuery(String query) {
        String filtered = query.trim();

        // For example, "  " trims to empty, which resets lastQuery and empties the list without a
        // request. Submitting "Central " after typing "Central" trims to the same text and sends
        // nothing.
        if (StringUtils.isEmpty(filtered)) {
            lastQuery = "";

            tips.clear();
            refreshResultList();

            return;
        }

        if (StringUtils.equals(filtered, lastQuery)) {
            return;
        }

        lastQuery = filtered;

        requestInputTips(filtered);
    }

    protected SearchView.OnQueryTextListener createQueryListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                updateQuery(query);
                // Returning false leaves the default submit handling to the SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each text change shows the list again, since tapping a row hides it.
                resultList.setVisibility(View.VISIBLE);
                updateQuery(newText);
                return false;
            }
        };
    }

    protected void setupResultList() {
        resultList.setLayoutManager(new LinearLayoutManager(activity));
        resultList.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));

        resultList.addOnItemTouchListener(new RecyclerItemClickListener(activity, this));
        resultList.addOnScrollListener(createScrollListener());
    }

    /**
     * A new adapter is set on each refresh, with names in the same order as tips, so row positions
     * match onItemClick.
     */
    protected void refreshResultList() {
        List<String> displayed = new ArrayList<>();
        for (Tip tip : tips) {
            displayed.add(tip.getName());
        }
        resultList.setAdapter(new LanguageAdapter(displayed));
    }

    protected Marker addTipMarker(Tip tip) {
        return addLabeledMarker(
                tip.getName(),
                tip.getAddress(),
                tip.getPoint().getLatitude(),
                tip.getPoint().getLongitude(),
                null);
    }

    protected void requestInputTips(String query) {
        InputtipsQuery inputQuery = new InputtipsQuery(query, AppSettings.currentCityInfo());
        // The city limit keeps suggestions within the city from AppSettings; the reply arrives in
        // onGetInputtips.
        inputQuery.setCityLimit(true);
        Inputtips input = new Inputtips(activity, inputQuery);
        input.setInputtipsListener(this);
        input.requestInputtipsAsyn();
    }
}
