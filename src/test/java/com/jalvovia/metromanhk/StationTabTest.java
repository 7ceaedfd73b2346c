/*
 * Drives the Station tab through the real activities under Robolectric. Each test starts the app
 * through TestApp, opens the tab from the bottom bar, and checks the screens by the visible texts
 * they show. openStationTab sets main, list and search, and rows and top need those fields, so it
 * must run before either. Saved history and the language setting are written before the tab opens,
 * so the freshly started screens show them.
 */
package com.jalvovia.metromanhk;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import com.jalvovia.metromanhk.core.RecentStations;
import com.jalvovia.metromanhk.fragment.MainFragment;
import com.jalvovia.metromanhk.helper.TimetableHelper;
import com.jalvovia.metromanhk.map.StationMapFragment;
import com.jalvovia.metromanhk.station.StationInfoFragment;
import com.jalvovia.metromanhk.station.StationListFragment;
import com.jalvovia.planner.TransitData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The Station tab: the station list with its History section and search, and a station's info
 * with its lines, service spans and timetables.
 */
@RunWith(RobolectricTestRunner.class)
public class StationTabTest {
    MainActivity main;
    RecyclerView list;
    SearchView search;

    /**
     * Child 2 of the bottom bar opens the station list. The idle call runs the posted fragment
     * change, so findChildFragment then returns a StationListFragment that already has a view.
     */
    void openStationTab() {
        main = TestApp.start();
        MainFragment home = (MainFragment) main.getSupportFragmentManager().getFragments().get(0);
        ((ViewGroup) home.getView().findViewById(R.id.bottom_bar)).getChildAt(2).performClick();
        TestApp.idle();
        View tab = home.findChildFragment(StationListFragment.class).getView();
        list = tab.findViewById(R.id.station_recycler_view);
        search = tab.findViewById(R.id.toolbar_search);
    }

    /**
     * Returns the newest fragment the activity's manager holds. After a row tap opens a page, that
     * page is returned; if nothing opened, MainFragment is still on top.
     */
    Fragment top() {
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        return pages.get(pages.size() - 1);
    }

    List<String> rows() {
        // measure(0, 0) passes unspecified specs, and the 4000-pixel-high layout gives room for
        // every row of these short lists to be bound, so texts sees the whole list.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return TestApp.texts(list);
    }

    @Test
    public void listShowsHistoryAndLinesFiltersAndOpensInfo() {
        // The first start readies the app before RecentStations is touched. openStationTab then
        // starts a new MainActivity, which shows the saved entry under History.
        TestApp.start();
        RecentStations.add("HKS05");
        RecentStations.save();
        openStationTab();
        // History comes first and holds the one saved station, HKS05, which is Causeway Bay. The
        // line sections follow.
        assertEquals(List.of("History", "Causeway Bay", "Island Line", "Westgate", "Central"), rows().subList(0, 5));
        // The query "TSIM " in capitals with a trailing space still matches both Tsim Sha Tsui
        // stations. A station on two ways, as on the Walkway, is listed under each of them.
        search.setQuery("TSIM ", false);
        assertEquals(List.of("Kowloon Line", "Tsim Sha Tsui", "East Line", "East Tsim Sha Tsui",
                "Walkway", "Tsim Sha Tsui", "East Tsim Sha Tsui"), rows());
        TestApp.tapRow(list, 2); // a section header opens nothing
        assertTrue(top() instanceof MainFragment);
        // Row 3 is East Tsim Sha Tsui under the East Line header at row 2, so its info page opens
        // and shows that name first.
        TestApp.tapRow(list, 3);
        assertTrue(top() instanceof StationInfoFragment);
        assertEquals("East Tsim Sha Tsui", TestApp.texts(top().getView()).get(0));
    }

    @Test
    public void infoShowsDetailsLinesSpansAndTimetablesInChosenLanguage() {
        // commit writes the setting synchronously, so the activity started next reads "tw" and
        // every text comes out in Traditional Chinese.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("lang", "tw").commit();
        openStationTab();
        // Row 14 of the unfiltered list, which has no History section here, is 尖東.
        TestApp.tapRow(list, 14);
        List<String> shown = TestApp.texts(top().getView());
        assertEquals("尖東", shown.get(0));
        // The second text joins the name, address, phone, opening hours and exits, separated by
        // blank lines.
        assertTrue(shown.get(1).startsWith("尖東\n\n尖東道80號\n\n2881 8010\n\n06:00-01:00\n\nA出口：巴士總站\nB出口：商場"));
        assertTrue(shown.contains("尖東\n東綫(往灣仔)\n平日 06:17 - 23:41 / 假日 06:47 - 23:17"));
        // Each span line is directly followed by its weekday timetable and then its holiday
        // timetable, so the span's index + 1 and + 2 reach them.
        int weekdays = shown.indexOf("尖東\n東綫(往灣仔)\n平日 06:17 - 23:41 / 假日 06:47 - 23:17") + 1;
        // Each timetable row is the hour right-aligned to width 2, then " | ", then that hour's
        // minutes.
        assertTrue(shown.get(weekdays).startsWith("平日\n 6 | 17 29 41 53\n 7 | 05 17 29 41 53\n"));
        assertTrue(shown.get(weekdays + 1).startsWith("假日\n 6 | 47\n 7 | 02 17 32 47\n"));
        ((android.widget.Button) top().getView().findViewById(R.id.station_info_map)).performClick();
        TestApp.idle();
        assertTrue(top() instanceof StationMapFragment);
    }

    @Test
    public void timetableRules() {
        TestApp.start();
        List<String> hours = new ArrayList<>();
        List<List<String>> minutes = new ArrayList<>();
        // Westgate, Island Line to Causeway Bay: 06:00 to 00:30 (minute 1470), after-midnight hours last
        TimetableHelper.splitByHour(0, 0, 0, hours, minutes);
        assertEquals("6", hours.get(0));
        assertEquals("0", hours.get(hours.size() - 1));
        assertEquals(List.of("00", "10", "20", "30"), minutes.get(minutes.size() - 1));
        assertEquals("Weekdays 06:00 - 00:30 / Holidays 06:30 - 00:00",
                TimetableHelper.describeServiceDays(TransitData.getStation(0), TransitData.getWay(0)));
        // Kowloon Tong's branch runs on weekdays only; the walkway has no timetable
        assertEquals("Weekdays 06:10 - 23:34", TimetableHelper.describeServiceDays(TransitData.getStation(8), TransitData.getWay(4)));
        // A way without a timetable gives an empty description rather than a span.
        assertEquals("", TimetableHelper.describeServiceDays(TransitData.getStation(7), TransitData.getWay(6)));
    }
}
