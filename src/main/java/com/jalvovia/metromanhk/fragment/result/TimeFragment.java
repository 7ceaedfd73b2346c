/*
 * Lets the user choose a search type and a date and time, then writes both into the static
 * SearchState and goes back. When the view is created, configure copies the current SearchState
 * into the segmented radios and the picker. Nothing is saved until Done is pressed. "Now" (type 4)
 * has no radio of its own: it is shown as departure, and it is chosen again on Done when the
 * picked time is today and not in the future.
 */
package com.jalvovia.metromanhk.fragment.result;

import lib.common.util.DateUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.jalvovia.metromanhk.R;
import com.jalvovia.metromanhk.common.SearchState;
import com.jalvovia.metromanhk.fragment.BaseFragment;
import com.jalvovia.planner.TransitData;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.Date;

public class TimeFragment extends BaseFragment implements View.OnClickListener{

	private SegmentedGroup segmentGroup;
	private RadioButton depRadio, arrRadio, firstRadio, lastRadio;
	private SingleDateAndTimePicker picker;
	private Button doneButton;

	public static TimeFragment newInstance() {

		Bundle args = new Bundle();


		TimeFragment fragment = new TimeFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private void configure() {

		depRadio.setText(TransitData.getLangName("SearchTypeDep"));
		arrRadio.setText(TransitData.getLangName("SearchTypeArr"));
		firstRadio.setText(TransitData.getLangName("SearchTypeFirst"));
		lastRadio.setText(TransitData.getLangName("SearchTypeLast"));

		//search types: 0 dep, 1 arr, 2 first, 3 last, 4 now
		if(SearchState.searchType == 0) {
			segmentGroup.check(R.id.time_dep_radio);
		}else if(SearchState.searchType == 4) {
			// "Now" is shown on the departure radio because it is a departure at the current time.
			segmentGroup.check(R.id.time_dep_radio);
		}else if(SearchState.searchType == 1) {
			segmentGroup.check(R.id.time_arr_radio);
		}else if(SearchState.searchType == 2) {
			segmentGroup.check(R.id.time_first_radio);
		}else if(SearchState.searchType == 3) {
			segmentGroup.check(R.id.time_last_radio);
		}

		picker.setDisplayDays(true);
		picker.setDisplayHours(true);
		picker.setDisplayMinutes(true);
		picker.setStepMinutes(1);
		picker.setIsAmPm(false);

		picker.setDayFormatter(DateUtils.dayFormatter);
		// Dates before this day can't be picked.
		picker.setMinDate(DateUtils.parseDate("20190101"));
		// For "now" travelTime may be null, so the picker starts at the current time. For every
		// other type it starts at the stored time.
		picker.setDefaultDate(
			SearchState.searchType == 4 ?
			new Date() : SearchState.travelTime
		);

		doneButton.setText(TransitData.getLangName("Done"));
		doneButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {

		// The toolbar button only moves the picker back to the current time. SearchState is
		// untouched until Done.
		if(view.getId() == R.id.toolbar_button) {
			//reset to now
			picker.setDefaultDate(new Date());
			return;
		}

		if(view.getId() == R.id.time_done) {

			int check = segmentGroup.getCheckedRadioButtonId();
			Date date = picker.getDate();

			if(check == R.id.time_dep_radio) {
				//a departure today that is not later than now is "now"; a later time is kept
				if(DateUtils.compareDays(date, new Date()) == 0 && !date.after(new Date())) {
					SearchState.searchType = 4;
					SearchState.travelTime = null;
				}else {
					SearchState.searchType = 0;
					SearchState.travelTime = date;
				}
			}else if(check == R.id.time_arr_radio) {
				// Arrival, first and last keep the picked date as it is, even when it lies in the
				// past.
				SearchState.searchType = 1;
				SearchState.travelTime = date;
			}else if(check == R.id.time_first_radio) {
				SearchState.searchType = 2;
				SearchState.travelTime = date;
			}else if(check == R.id.time_last_radio) {
				SearchState.searchType = 3;
				SearchState.travelTime = date;
			}

			// The screen is left only after SearchState has been written, so whatever reads it
			// next sees the new type and time.
			popBack();

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View root = inflater.inflate(R.layout.fragment_time, container, false);

		segmentGroup = root.findViewById(R.id.time_segmented);
		depRadio = root.findViewById(R.id.time_dep_radio);
		arrRadio = root.findViewById(R.id.time_arr_radio);
		firstRadio = root.findViewById(R.id.time_first_radio);
		lastRadio = root.findViewById(R.id.time_last_radio);
		picker = root.findViewById(R.id.time_picker);
		doneButton = root.findViewById(R.id.time_done);

		configureToolbar(root,true, TransitData.getLangName("Time"), TransitData.getLangName("SearchTypeNow"), this);
		configure();

		return root;

	}
}
