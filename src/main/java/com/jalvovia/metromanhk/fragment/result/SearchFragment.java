/*
 * Shows the route search form and keeps it in step with the static SearchState, which other
 * screens write while this one is hidden. Taps on the departure, arrival and time fields open
 * pickers. The swap icon exchanges the two stations in place. The search button checks the input
 * before opening the result screen. Labels are rebuilt from SearchState after lazy init and each
 * time the fragment becomes visible, so changes made on other screens show up on return.
 */
package com.jalvovia.metromanhk.fragment.result;

import lib.common.util.StringUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvovia.metromanhk.R;
import com.jalvovia.metromanhk.common.AppSettings;
import com.jalvovia.metromanhk.common.Permissions;
import com.jalvovia.metromanhk.common.SearchState;
import com.jalvovia.metromanhk.common.StationNames;
import com.jalvovia.metromanhk.fragment.BaseFragment;
import com.jalvovia.metromanhk.selection.CityListFragment;
import com.jalvovia.metromanhk.station.SubStationListFragment;
import com.jalvovia.metromanhk.helper.RouteTextBuilder;
import com.jalvovia.planner.Station;
import com.jalvovia.planner.TransitData;

import java.util.Date;

public class SearchFragment extends BaseFragment implements View.OnClickListener{

	private TextView depLabel, depText;
	private TextView arrLabel, arrText;
	private TextView timeLabel, timeText;
	private ImageView swapButton;
	private Button searchButton;

	public static SearchFragment newInstance() {

		Bundle args = new Bundle();

		SearchFragment fragment = new SearchFragment();
		fragment.setArguments(args);
		return fragment;

	}

	/**
	 * Localized captions come from TransitData by key. All five controls share this fragment as
	 * their click listener, so onClick tells them apart by view id.
	 */
	private void setupViews() {

		depLabel.setText(TransitData.getLangName("Dep"));
		arrLabel.setText(TransitData.getLangName("Arr"));
		timeLabel.setText(TransitData.getLangName("Time"));

		searchButton.setText(TransitData.getLangName("Search"));

		depText.setOnClickListener(this);
		arrText.setOnClickListener(this);
		timeText.setOnClickListener(this);
		swapButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);

	}

	@Override
	public void onLazyInitView(Bundle savedInstanceState) {
		super.onLazyInitView(savedInstanceState);

		setupViews();
		updateLabels();

		// When the city was detected automatically, the city list opens at once with purpose 0.
		// That list fetches the cities and, on a pick, saves the city and restarts the app.
		if(AppSettings.autoDetected) {
			navigateTo(CityListFragment.newInstance(0));
		}

		// Permissions are requested only when useCount is exactly 2, not on first use and not
		// later.
		if(AppSettings.useCount == 2) {
			Permissions.requestPermissions(activity);
		}

	}

	/**
	 * Reads SearchState rather than the views, so it can run any time after onCreateView. A
	 * station that is still null is passed as it is to StationNames.localNameOf.
	 */
	public void updateLabels() {

		depText.setText(StationNames.localNameOf(SearchState.fromStation));
		arrText.setText(StationNames.localNameOf(SearchState.toStation));
		//search type 4 means "now"
		timeText.setText(SearchState.searchType == 4 ? TransitData.getLangName("SearchTypeNow") : RouteTextBuilder.buildTitle(true));

	}

	@Override
	public boolean onBackPressed() {
		return super.handleBackPress();
	}

	@Override
	public void onClick(View view) {

		// Stays null for the swap button and for a search that fails its checks, so nothing is
		// opened for them.
		BaseFragment fragment = null;

		// The toolbar button set up in onCreateView, with this fragment as listener, opens the
		// city list here.
		if(view.getId() == R.id.toolbar_button) {
			fragment = CityListFragment.newInstance(0);
		}else if(view.getId() == R.id.search_dep_text) {
			// Argument 0 picks the departure station and 1 the arrival, matching the two text
			// fields.
			fragment = SubStationListFragment.newInstance(0);
		}else if(view.getId() == R.id.search_arr_text) {
			fragment = SubStationListFragment.newInstance(1);
		}else if(view.getId() == R.id.search_time_text) {
			fragment = TimeFragment.newInstance();
		}else if(view.getId() == R.id.search_swap_button) {
			//swap
			Station temp = SearchState.fromStation;
			// Swapping works even when one side is null. The labels are refreshed right away
			// because no other screen is opened.
			SearchState.fromStation = SearchState.toStation;
			SearchState.toStation = temp;
			updateLabels();

		}else if(view.getId() == R.id.search_search_button) {
			// The checks run in order: no departure, no arrival, then the same station code on
			// both sides. The first check that fails shows its toast and stops the search.
			if(SearchState.fromStation == null) {
				showToastAsync(TransitData.getLangName("MsgNoneDep"));
				return;
			}

			if(SearchState.toStation == null) {
				showToastAsync(TransitData.getLangName("MsgNoneArr"));
				return;
			}

			if(StringUtils.equals(SearchState.fromStation.code, SearchState.toStation.code)){
				showToastAsync(TransitData.getLangName("MsgSameStation"));
				return;
			}
			// For "now" the travel time is stamped when search is pressed. A form left open for an
			// hour still searches from the current time.
			if(SearchState.searchType == 4) {
				SearchState.travelTime = new Date();
			}

			fragment = ResultFragment.newInstance();


		}

		if(fragment != null) {
			navigateTo(fragment);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View root = inflater.inflate(R.layout.fragment_search, container, false);

		depLabel = root.findViewById(R.id.search_dep_label);
		depText = root.findViewById(R.id.search_dep_text);
		arrLabel = root.findViewById(R.id.search_arr_label);
		arrText = root.findViewById(R.id.search_arr_text);
		timeLabel = root.findViewById(R.id.search_time_label);
		timeText = root.findViewById(R.id.search_time_text);
		swapButton = root.findViewById(R.id.search_swap_button);
		searchButton = root.findViewById(R.id.search_search_button);

		// The toolbar shows the current city name, and taps on its button arrive in onClick.
		configureToolbar(root,false,AppSettings.currentCityName(),TransitData.getLangName("SettingCity"),this);

		return root;

	}

	@Override
	public void onVisible() {
		super.onVisible();

		// Refreshes after returning from the station, time or city screens, which change
		// SearchState without touching these views.
		updateLabels();

	}
}
