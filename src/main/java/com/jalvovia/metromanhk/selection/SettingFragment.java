/*
 * Shows the settings as four fixed rows whose labels follow the chosen language. A tap on a row
 * opens that page over this tab. The order of the labels in the adapter must match the positions
 * tested in onItemClick.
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
import com.jalvovia.metromanhk.fragment.BaseFragment;
import com.jalvovia.metromanhk.map.MetroMapFragment;
import com.jalvovia.planner.TransitData;

import java.util.Arrays;

/**
 * The Setting tab: city, language, the cities' route maps and the metro on the map.
 */
public class SettingFragment extends BaseFragment implements RecyclerItemClickListener.ItemClickCallback {

    public static SettingFragment newInstance() {
        // Starts with an empty argument bundle. The page needs no inputs.
        Bundle args = new Bundle();
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_setting, container, false);
        configureToolbar(root, false, TransitData.getLangName("Setting"));

        RecyclerView recyclerView = root.findViewById(R.id.setting_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(activity, this));
        // Rows 0 to 3 are city, language, route map and metro map. onItemClick relies on this
        // order.
        recyclerView.setAdapter(new LanguageAdapter(Arrays.asList(TransitData.getLangName("SettingCity"), TransitData.getLangName("SettingLang"),
                TransitData.getLangName("SettingRouteMap"), TransitData.getLangName("SettingMetroMap"))));
        return root;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (position == 0) {
            // The city row and the route-map row open the same CityListFragment, with argument 1
            // and 2.
            navigateTo(CityListFragment.newInstance(1));
        } else if (position == 1) {
            navigateTo(LanguageListFragment.newInstance());
        } else if (position == 2) {
            navigateTo(CityListFragment.newInstance(2));
        } else if (position == 3) {
            navigateTo(MetroMapFragment.newInstance());
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.handleBackPress();
    }
}
