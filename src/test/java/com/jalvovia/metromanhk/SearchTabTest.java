/*
 * Drives the Search tab through its UI in Robolectric: picking stations, setting the time, running
 * the search, reading the result list and opening a route's detail page and the pages it leads to.
 * The helpers build on one another: pick opens SubStationListFragment and taps a row, search picks
 * both ends and presses the search button, and openRoute taps a result row. Each screen is found
 * by its fragment tag after the main looper idles. The static SearchState fields carry stations,
 * time, journeys and the selected journey between screens, which is why setUp resets them.
 */
package com.jalvovia.metromanhk;

import android.content.Intent;
import android.graphics.PointF;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.jalvovia.metromanhk.common.SearchState;
import com.jalvovia.metromanhk.core.RecentStations;
import com.jalvovia.metromanhk.fragment.MainFragment;
import com.jalvovia.metromanhk.fragment.metro.MetroSubFragment;
import com.jalvovia.metromanhk.fragment.result.ResultFragment;
import com.jalvovia.metromanhk.fragment.result.RouteFragment;
import com.jalvovia.metromanhk.fragment.result.SearchFragment;
import com.jalvovia.metromanhk.fragment.result.TimeFragment;
import com.jalvovia.metromanhk.helper.RouteTextBuilder;
import com.jalvovia.metromanhk.helper.StationFinder;
import com.jalvovia.metromanhk.map.RouteMapFragment;
import com.jalvovia.metromanhk.station.StationInfoFragment;
import com.jalvovia.metromanhk.station.SubStationListFragment;
import com.jalvovia.metromanhk.view.MetroView;
import com.jalvovia.planner.Journey;
import com.jalvovia.planner.TransitData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import lib.common.util.DateUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Search tab from the app's start: stations, time, search, results and the route detail.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTabTest {
    /**
     * Set by setUp and replaced in tests that start the app again.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // SearchState fields are static and outlive each test in the same process, so every test
        // begins with no stations, preference 0, type 0 and a fixed time. These are set before the
        // app starts.
        SearchState.fromStation = SearchState.toStation = null;
        SearchState.routePreference = 0;
        SearchState.searchType = 0;
        SearchState.travelTime = DateUtils.parseDate("202612161000"); // a Wednesday
        main = TestApp.start();
    }

    private <T extends Fragment> T page(Class<T> c) {
        // Idles first, so a page opened by the last action can be found.
        TestApp.idle();
        // Looks a page up by the tag equal to its class name; when that page is not shown, the
        // cast of null gives null, which searchNeedsTwoDifferentStations checks.
        return c.cast(main.getSupportFragmentManager().findFragmentByTag(c.getName()));
    }

    private SearchFragment searchTab() {
        // The search screen is a child fragment of MainFragment, not a top-level tag.
        return page(MainFragment.class).findChildFragment(SearchFragment.class);
    }

    private void click(View view) {
        view.performClick();
        // Idling after every click lets the screen it opens appear before the next lookup.
        TestApp.idle();
    }

    private void click(Fragment f, int id) {
        click(f.getView().findViewById(id));
    }

    private String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private String toast() {
        TestApp.idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private RecyclerView list(Fragment f, int id) {
        RecyclerView list = f.getView().findViewById(id);
        // A RecyclerView makes no row views until it is measured and laid out. The fixed 1080x4000
        // box lays out the rows these tests read through findViewByPosition and TestApp.texts.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private View row(RecyclerView list, int position) {
        // Null for a position that has no laid-out view.
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Opens the picker from the search screen, types the query and taps the first station. */
    private List<String> pick(int textId, String query) {
        // Clicking the departure or arrival text opens the station picker.
        click(searchTab(), textId);
        SubStationListFragment picker = page(SubStationListFragment.class);
        ((SearchView) picker.getView().findViewById(R.id.toolbar_search)).setQuery(query, false);
        RecyclerView list = list(picker, R.id.station_recycler_view);
        List<String> shown = TestApp.texts(list);
        // Row 0 of the filtered list is a section header such as "Island Line", so row 1 is the
        // first matching station; shown keeps every text listed, header included.
        TestApp.tapRow(list, 1);
        return shown;
    }

    private RecyclerView search(String from, String to) {
        pick(R.id.search_dep_text, from);
        pick(R.id.search_arr_text, to);
        click(searchTab(), R.id.search_search_button);
        // Row 0 of the result list is a title row, so journeys start at row 1.
        return list(page(ResultFragment.class), R.id.result_recycler_view);
    }

    private RecyclerView openRoute(int row) {
        // Result row 1 is the first journey, which SearchState.lastSelection records as index 0.
        TestApp.tapRow(search("westgate", "hung"), row);
        return list(page(RouteFragment.class), R.id.route_recycler_view);
    }

    @Test
    public void picksDepartureAndArrivalAndSwaps() {
        assertEquals(Arrays.asList("Island Line", "Westgate"), pick(R.id.search_dep_text, "west"));
        assertEquals(Arrays.asList("East Line", "Hung Hom"), pick(R.id.search_arr_text, "hung"));
        // The picked station is written straight into SearchState.
        assertEquals("HKS10", SearchState.toStation.code);
        SearchFragment tab = searchTab();
        assertEquals("Westgate", text(tab, R.id.search_dep_text));
        assertEquals("Hung Hom", text(tab, R.id.search_arr_text));
        // Swap exchanges the two station texts.
        click(tab, R.id.search_swap_button);
        assertEquals("Hung Hom", text(tab, R.id.search_dep_text));
        assertEquals("Westgate", text(tab, R.id.search_arr_text));
    }

    @Test
    public void timeSetsTypeAndDateOrNow() {
        click(searchTab(), R.id.search_time_text);
        TimeFragment time = page(TimeFragment.class);
        // The arrival radio makes searchType 1.
        click(time, R.id.time_arr_radio);
        ((SingleDateAndTimePicker) time.getView().findViewById(R.id.time_picker)).setDefaultDate(DateUtils.parseDate("202612230830"));
        click(time, R.id.time_done);
        assertEquals(1, SearchState.searchType);
        assertEquals(DateUtils.parseDate("202612230830"), SearchState.travelTime);
        assertEquals("12/23 08:30 Arrive", text(searchTab(), R.id.search_time_text));
        // buildTitle(true) builds the same text the search screen shows.
        assertEquals(RouteTextBuilder.buildTitle(true), text(searchTab(), R.id.search_time_text));

        // A departure today, as the toolbar's Now button sets it, is "now".
        click(searchTab(), R.id.search_time_text);
        time = page(TimeFragment.class);
        // Reopened, the picker shows the stored type, so arrival is still checked.
        assertTrue(((android.widget.RadioButton) time.getView().findViewById(R.id.time_arr_radio)).isChecked());
        click(time, R.id.time_dep_radio);
        // The toolbar button sets the picker to the present time, so this departure today counts
        // as now: searchType 4 instead of 0, shown as "Now".
        click(time, R.id.toolbar_button);
        click(time, R.id.time_done);
        assertEquals(4, SearchState.searchType);
        assertEquals("Now", text(searchTab(), R.id.search_time_text));

        // A departure later today keeps its time.
        click(searchTab(), R.id.search_time_text);
        time = page(TimeFragment.class);
        // Two minutes ahead, formatted to the minute and parsed back so the seconds drop and it
        // equals the minute the picker stores.
        Date later = DateUtils.parseDate(DateUtils.formatCompact(new Date(System.currentTimeMillis() + 120000)));
        ((SingleDateAndTimePicker) time.getView().findViewById(R.id.time_picker)).setDefaultDate(later);
        click(time, R.id.time_done);
        // A departure at a later minute keeps type 0 and its exact time.
        assertEquals(0, SearchState.searchType);
        assertEquals(later, SearchState.travelTime);
    }

    @Test
    public void searchNeedsTwoDifferentStations() {
        // The checks run in order: missing departure, missing arrival, then the same station at
        // both ends. Each stops the search with its own message.
        click(searchTab(), R.id.search_search_button);
        assertEquals(TransitData.getLangName("MsgNoneDep"), toast());
        pick(R.id.search_dep_text, "west");
        click(searchTab(), R.id.search_search_button);
        assertEquals(TransitData.getLangName("MsgNoneArr"), toast());
        pick(R.id.search_arr_text, "west");
        click(searchTab(), R.id.search_search_button);
        assertEquals(TransitData.getLangName("MsgSameStation"), toast());
        // None of the three opens a result page.
        assertNull(page(ResultFragment.class));
    }

    @Test
    public void searchListsJourneysAndTheOptionRerunsIt() {
        // Starts from setUp's Wednesday 10:00 departure.
        RecyclerView list = search("westgate", "hung");
        List<Journey> byTime = SearchState.journeys;
        assertTrue(byTime.size() > 1);
        // One row per journey plus the title row.
        assertEquals(1 + byTime.size(), list.getAdapter().getItemCount());
        assertEquals("Westgate→Hung Hom\n2026/12/16 10:00 Depart", ((TextView) row(list, 0)).getText().toString());
        Journey first = byTime.get(0);
        // A journey row shows the summary, the route text and the fare text built by
        // RouteTextBuilder, in that order.
        assertEquals(Arrays.asList(RouteTextBuilder.buildRouteSummary(first, true).toString(), RouteTextBuilder.buildRouteText(first).toString(),
                RouteTextBuilder.buildFareText(first, true).toString()), TestApp.texts(row(list, 1)));
        assertEquals("10:00 → 10:21  (21 min)", TestApp.texts(row(list, 1)).get(0));
        // The earliest arrival is highlighted, a later one is not.
        assertEquals(1, highlights(row(list, 1)));
        assertEquals(0, highlights(row(list, 2)));

        // The transfer radio sets preference 1 and reruns the search, which replaces
        // SearchState.journeys with a new list.
        click(page(ResultFragment.class), R.id.result_transfer_radio);
        assertEquals(1, SearchState.routePreference);
        assertNotSame(byTime, SearchState.journeys);
        list = list(page(ResultFragment.class), R.id.result_recycler_view);
        assertEquals(1 + SearchState.journeys.size(), list.getAdapter().getItemCount());
        // The journey with two transfers, third by time, is listed last.
        assertEquals("2", byTime.get(2).transferCount);
        // Text 1 of a row is the route text, with the stations passed between Dep and Arr.
        assertEquals("Dep→Central→Tsim Sha Tsui→East Tsim Sha Tsui→Arr", TestApp.texts(row(list, list.getAdapter().getItemCount() - 1)).get(1));
    }

    private int highlights(View row) {
        Spanned summary = (Spanned) ((TextView) row.findViewById(R.id.result_item_summary)).getText();
        // Counts ForegroundColorSpan instances over the whole summary.
        return summary.getSpans(0, summary.length(), ForegroundColorSpan.class).length;
    }

    @Test
    public void noJourneyShowsMsgNoneResult() {
        // The Kowloon Tong branch runs on weekdays only, and Christmas Day is a holiday.
        SearchState.travelTime = DateUtils.parseDate("202612251000");
        RecyclerView list = search("westgate", "tong");
        assertEquals(TransitData.getLangName("MsgNoneResult"), toast());
        // With no journey, only the title row remains.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void routeShowsRowsStopsNeighboursAndFareMarks() {
        // The first journey goes via Wan Chai. Its fares are $7.5 and $8.5, and Central stays
        // hidden until that line's stops are opened.
        RecyclerView list = openRoute(1);
        assertEquals(0, SearchState.lastSelection);
        List<String> shown = TestApp.texts(list);
        assertTrue(shown.containsAll(Arrays.asList("Westgate", "Wan Chai", "Hung Hom", "$7.5", "$8.5")));
        assertFalse(shown.contains("Central"));
        // Seven rows before any line is expanded.
        assertEquals(7, list.getAdapter().getItemCount());
        // Opening the line row at position 2 inserts the stops it passes: two rows more, with
        // Central at 10:02 as row 3.
        click(row(list, 2).findViewById(R.id.route_line_time_open));
        list = list(page(RouteFragment.class), R.id.route_recycler_view);
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("10:02", "Central"), TestApp.texts(row(list, 3)));
        // Closing removes the inserted rows again.
        click(row(list, 2).findViewById(R.id.route_line_time_close));
        assertEquals(7, list.getAdapter().getItemCount());

        // Next moves to the next journey and rebuilds the list, so the list is fetched again
        // before the second press.
        click(row(list, 0).findViewById(R.id.route_header_next));
        click(row(list(page(RouteFragment.class), R.id.route_recycler_view), 0).findViewById(R.id.route_header_next));
        // Two presses from index 0 land on index 2, the two-transfer journey.
        assertEquals(2, SearchState.lastSelection);
        list = list(page(RouteFragment.class), R.id.route_recycler_view);
        // Westgate, Central (Kowloon ride charged with the Island one), Tsim Sha Tsui (walk),
        // East Tsim Sha Tsui (new fare), Hung Hom: only the new fare is marked.
        assertEquals(Arrays.asList("10:22", "10:30", "$", "East Tsim Sha Tsui"), TestApp.texts(row(list, 7)));
        // A change station shows its arrival and departure times: Central 10:02 in and 10:12 out,
        // Tsim Sha Tsui 10:16 and 10:17 around the walk.
        assertEquals(Arrays.asList("10:02", "10:12", "Central"), TestApp.texts(row(list, 3)));
        assertEquals(Arrays.asList("10:16", "10:17", "Tsim Sha Tsui"), TestApp.texts(row(list, 5)));
        // Prev goes back one, to index 1, and the toolbar still shows the route title.
        click(row(list, 0).findViewById(R.id.route_header_prev));
        assertEquals(1, SearchState.lastSelection);
        assertEquals(RouteTextBuilder.getRouteTitle(), text(page(RouteFragment.class), R.id.toolbar_title));
    }

    @Test
    public void routeOpensStationInfoMetroMapAndMap() {
        RecyclerView list = openRoute(1);
        // Station row 1 opens that station's info page; back returns to the route.
        click(row(list, 1).findViewById(R.id.route_station_layout_info));
        assertEquals("Westgate", text(page(StationInfoFragment.class), R.id.toolbar_title));
        main.onBackPressed();
        click(row(list, 0).findViewById(R.id.route_header_metro));
        MetroView metro = page(MetroSubFragment.class).getView().findViewById(R.id.sub_metro_view);
        // routePoints and transferPoints are private fields of MetroView, read by reflection.
        List<PointF> pins = ReflectionHelpers.getField(metro, "routePoints");
        List<PointF> transfers = ReflectionHelpers.getField(metro, "transferPoints");
        // Westgate, Central, Admiralty, Wan Chai, Exhibition, East Tsim Sha Tsui, Hung Hom.
        assertEquals(7, pins.size());
        // The first pin is Westgate, HKS01, as StationFinder.toPoint places it, and HKS04 is the
        // only transfer marked.
        assertEquals(StationFinder.toPoint(TransitData.findStation("HKS01")), pins.get(0));
        assertEquals(Arrays.asList(StationFinder.toPoint(TransitData.findStation("HKS04"))), transfers);
        main.onBackPressed();
        click(row(list, 0).findViewById(R.id.route_header_map));
        // The map button opens RouteMapFragment.
        assertNotNull(page(RouteMapFragment.class));
    }

    @Test
    public void routeIsSharedByMessageAndMail() {
        openRoute(1);
        String text = RouteTextBuilder.getShareText();
        // Each station is marked with ■, and each ride shows its times and its line with
        // direction.
        assertTrue(text.contains("■Westgate\n↓ 10:00--10:06\n↓ Island Line(To Causeway Bay)\n■Wan Chai"));
        // Option 0 sends by message and option 1 by mail; each pass opens the share dialog again
        // from the toolbar.
        for (int option = 0; option < 2; option++) {
            click(page(RouteFragment.class), R.id.toolbar_button);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
            // getNextStartedActivity removes the intent it returns, so each pass reads its own.
            Intent sent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, sent.getAction());
            if (option == 0) {
                assertEquals("smsto:", sent.getDataString());
                assertEquals(text, sent.getStringExtra("sms_body"));
            } else {
                assertEquals("mailto:", sent.getDataString());
                assertEquals("[MetroMan]Westgate→Hung Hom", sent.getStringExtra(Intent.EXTRA_SUBJECT));
                assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
            }
        }
    }

    @Test
    public void recentStationsAreKeptAcrossStarts() {
        // The search records Westgate and Hung Hom as recent stations.
        search("westgate", "hung");
        // With the in-memory list cleared before the restart, the picker's history can come only
        // from what the new start loads back.
        RecentStations.codes.clear();
        main = TestApp.start();
        // An empty query lists History first, then the most recent pick first: Hung Hom, then
        // Westgate.
        assertEquals(Arrays.asList("History", "Hung Hom", "Westgate"), pick(R.id.search_dep_text, "").subList(0, 3));
    }
}
