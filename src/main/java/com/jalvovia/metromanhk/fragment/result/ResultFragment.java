/*
 * Lists the journeys found for the endpoints held in SearchState and lets the user switch between
 * fastest and fewest-transfer results. Each switch stores the preference in SearchState and runs
 * the search again, and the found journeys are saved in SearchState.journeys. Tapping a journey
 * stores its position as SearchState.lastSelection and opens the route detail page.
 */
package com.jalvovia.metromanhk.fragment.result;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalvovia.metromanhk.R;
import com.jalvovia.metromanhk.adapter.RecyclerItemClickListener;
import com.jalvovia.metromanhk.adapter.ResultAdapter;
import com.jalvovia.metromanhk.common.AdManager;
import com.jalvovia.metromanhk.common.SearchState;
import com.jalvovia.metromanhk.fragment.BaseFragment;
import com.jalvovia.metromanhk.helper.RouteTextBuilder;
import com.jalvovia.planner.TransitData;

import info.hoang8f.android.segmented.SegmentedGroup;

public class ResultFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, RecyclerItemClickListener.ItemClickCallback {
    private SegmentedGroup segmentedGroup;
    private RadioButton timeRadio;
    private RadioButton transferRadio;
    private RecyclerView recyclerView;

    public static ResultFragment newInstance() {
        Bundle args = new Bundle();
        ResultFragment fragment = new ResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /* extra methods */
    private void setupRadioButtons() {
        timeRadio.setText(TransitData.getLangName("SearchOptionTime"));
        transferRadio.setText(TransitData.getLangName("SearchOptionTransfer"));
        // Preference 0 selects the time option; any other value selects transfers.
        int defaultRadioId = SearchState.routePreference == 0 ? R.id.result_time_radio : R.id.result_transfer_radio;
        // The initial check is made before the listener is attached, so it does not start a second
        // search.
        segmentedGroup.check(defaultRadioId);
        segmentedGroup.setOnCheckedChangeListener(this);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(activity, this));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_result, container, false);
        segmentedGroup = (SegmentedGroup) view.findViewById(R.id.result_segmented);
        timeRadio = (RadioButton) view.findViewById(R.id.result_time_radio);
        transferRadio = (RadioButton) view.findViewById(R.id.result_transfer_radio);
        recyclerView = (RecyclerView) view.findViewById(R.id.result_recycler_view);
        configureToolbar(view, true, RouteTextBuilder.buildTitleText());

        setupRadioButtons();
        setupRecyclerView();
        loadResults();

        // Interstitials are only loaded on this page; the route page shows the Qq one.
        AdManager.loadGmsInterstitial(activity);
        AdManager.loadQqInterstitial(activity);

        return view;
    }

    private void loadResults() {
        // Results overwrite the shared journeys; when none are found a toast is shown, but a new
        // adapter is still attached so that old rows are replaced.
        SearchState.journeys = RouteTextBuilder.searchRoutes();
        if (SearchState.journeys == null || SearchState.journeys.size() == 0) {
            showToastAsync(TransitData.getLangName("MsgNoneResult"));
        }
        RecyclerView.Adapter adapter = new ResultAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int index) {
        if (SearchState.journeys == null || SearchState.journeys.size() == 0) {
            return;
        }
        // Row 0 is not a journey, so valid rows run from 1 to the number of journeys; with 3
        // journeys, rows 1–3 become selections 0–2.
        if (index < 1 || index > SearchState.journeys.size()) {
            return;
        }

        SearchState.lastSelection = index - 1;
        BaseFragment fragment = RouteFragment.newInstance();
        openPage(fragment);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int option) {
        // An unrecognised id leaves the preference as it was, but the search still runs again.
        if (option == R.id.result_time_radio) {
            SearchState.routePreference = 0;
        } else if (option == R.id.result_transfer_radio) {
            SearchState.routePreference = 1;
        }
        loadResults();
    }
}
