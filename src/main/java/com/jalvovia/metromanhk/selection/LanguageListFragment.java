/*
 * Lists the languages known to TransitData. On a tap it stores the chosen language code in
 * AppSettings, saves it and calls SearchState.restartApp. The list shows langNames, while the tap
 * looks up langCodes by the same position, so both lists must keep the same order and length.
 */
package com.jalvovia.metromanhk.selection;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvovia.metromanhk.R;
import com.jalvovia.metromanhk.adapter.LanguageAdapter;
import com.jalvovia.metromanhk.adapter.RecyclerItemClickListener;
import com.jalvovia.metromanhk.common.AppSettings;
import com.jalvovia.metromanhk.common.SearchState;
import com.jalvovia.metromanhk.fragment.BaseFragment;
import com.jalvovia.planner.TransitData;

public class LanguageListFragment extends BaseFragment implements RecyclerItemClickListener.ItemClickCallback{

	private RecyclerView recyclerView;

	public static LanguageListFragment newInstance() {
		Bundle args = new Bundle();

		LanguageListFragment fragment = new LanguageListFragment();
		fragment.setArguments(args);
		return fragment;

	}

	private void setupRecycler() {

		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));

		recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(activity,this));

	}

	private void showLanguageList() {

		LanguageAdapter adapter = new LanguageAdapter(TransitData.langNames);
		recyclerView.setAdapter(adapter);

	}

	@Override
	public void onItemClick(View view, int position) {

		// Positions outside langCodes are ignored, for example -1, or a row past the end of a
		// shorter code list.
		if(position < 0 || position >= TransitData.langCodes.size()) {
			return;
		}

		String lang = TransitData.langCodes.get(position);
		AppSettings.lang = lang;
		// The setting is saved before the restart call, so AppSettings already holds the new code
		// when restartApp runs.
		AppSettings.saveSettings(true);

		SearchState.restartApp(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View root = inflater.inflate(R.layout.fragment_lang, container, false);
		recyclerView = root.findViewById(R.id.lang_recycler_view);

		configureToolbar(root,true,TransitData.getLangName("SettingLang"));

		setupRecycler();
		showLanguageList();

		return root;

	}

}
