/*
 * Hosts five tab pages under a BottomBar and shows one at a time. onCreateView builds the bar and
 * starts loading the Google interstitial. onActivityCreated then fills tabs, either reusing child
 * fragments the fragment manager restored or creating new ones and loading them all into
 * tab_container. A tab selection shows that tab's fragment and hides the one before it.
 */
package com.jalvovia.metromanhk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.yokeyword.fragmentation.SupportFragment;

import com.jalvovia.metromanhk.R;
import com.jalvovia.metromanhk.map.MapFragment;
import com.jalvovia.metromanhk.fragment.metro.MetroSearchFragment;
import com.jalvovia.metromanhk.fragment.result.SearchFragment;
import com.jalvovia.metromanhk.selection.SettingFragment;
import com.jalvovia.metromanhk.station.StationListFragment;
import com.jalvovia.metromanhk.common.AdManager;
import com.jalvovia.metromanhk.view.BottomBar;
import com.jalvovia.metromanhk.view.TabView;
import com.jalvovia.planner.TransitData;

public class MainFragment extends SupportFragment {
    protected BottomBar bottomBar;
    /**
     * The indices follow the bottom bar order: 0 Search, 1 Metro, 2 Station, 3 Map, 4 Setting.
     */
    protected SupportFragment[] tabs = new SupportFragment[5];

    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    private void initTabs() {
        // Finding a SearchFragment child is taken to mean all five tabs were restored. In that
        // case they are looked up, not created, which keeps duplicate pages from being added.
        if (findChildFragment(SearchFragment.class) != null) {
            tabs[0] = findChildFragment(SearchFragment.class);
            tabs[1] = findChildFragment(MetroSearchFragment.class);
            tabs[2] = findChildFragment(StationListFragment.class);
            tabs[3] = findChildFragment(MapFragment.class);
            tabs[4] = findChildFragment(SettingFragment.class);
        } else {
            tabs[0] = SearchFragment.newInstance();
            tabs[1] = MetroSearchFragment.newInstance();
            tabs[2] = StationListFragment.newInstance();
            tabs[3] = com.jalvovia.metromanhk.map.SearchFragment.newInstance();
            tabs[4] = SettingFragment.newInstance();

            // Adds all five fragments and shows index 0 while the others stay hidden.
            loadMultipleRootFragment(R.id.tab_container, 0, tabs);
        }
    }

    private void setupBottomBar() {
        // Items are added in the same order as tabs, because the listener indexes tabs by bar
        // position.
        bottomBar.addItem(new TabView(activity, R.drawable.tab_search, TransitData.getLangName("Search")))
                .addItem(new TabView(activity, R.drawable.tab_metro, TransitData.getLangName("Metro")))
                .addItem(new TabView(activity, R.drawable.tab_station, TransitData.getLangName("Station")))
                .addItem(new TabView(activity, R.drawable.tab_map, TransitData.getLangName("Map")))
                .addItem(new TabView(activity, R.drawable.tab_setting, TransitData.getLangName("Setting")));

        bottomBar.setOnTabSelectedListener(new BottomBar.TabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                // Uses both positions so that exactly one tab stays visible after each switch.
                MainFragment.this.showHideFragment(tabs[position], tabs[prePosition]);
            }

            @Override
            public void onTabUnselected(int position) {
            }

            @Override
            public void onTabReselected(int position) {
            }
        });

        bottomBar.setCurrentItem(0);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        initTabs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_main, container, false);

        bottomBar = (BottomBar) view.findViewById(R.id.bottom_bar);
        setupBottomBar();

        // Starts the fetch early so an ad can be ready before any show call. It returns at once
        // when interstitials are off or an ad was clicked.
        AdManager.loadGmsInterstitial(activity);

        return view;
    }
}
