/*
 * Drives the Map tab, the station map, the metro map and the route map, then reads back what each
 * AMap holds: the camera, markers, polylines and point overlays. tab and page open and find
 * screens, and nearby picks an entry from the nearby dialog. camera and titles turn map state into
 * strings for compact assertions, and the title lists follow the order of getMapScreenMarkers.
 */
package com.jalvovia.metromanhk;

import android.support.v4.app.*;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.*;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.*;
import com.jalvovia.metromanhk.common.SearchState;
import com.jalvovia.metromanhk.map.SearchFragment;
import com.jalvovia.metromanhk.map.StationMapFragment;
import com.jalvovia.metromanhk.station.StationInfoFragment;
import com.jalvovia.metromanhk.view.BottomBar;
import com.jalvovia.planner.TransitData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.*;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;

/** The Map tab and the map screens, as the AMap stand-in holds them. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    @Test
    public void mapTabTipsAndNearby() {
        MainActivity main = TestApp.start();
        // Tab 3 is the Map tab.
        tab(main, 3);
        AMap map = mapOf(main, R.id.map_view);
        // The tab opens on the default city view at zoom 12.
        assertEquals("22.3000 114.1700 12", camera(map));
        // within 2 km of the camera centre; Exhibition (2.10 km) and Mong Kok (2.15 km) are past it
        nearby(main, 0);
        assertEquals(Arrays.asList("Jordan", "Tsim Sha Tsui", "Hung Hom", "East Tsim Sha Tsui"), titles(map));
        // Shanghai's dumpling house is outside the current city
        ((SearchView) page(main, SearchFragment.class).getView().findViewById(R.id.toolbar_search)).setQuery("dumpling", false);
        TestApp.idle();
        RecyclerView tips = main.findViewById(R.id.map_recycler_view);
        // Only the place in the current city is offered.
        assertEquals(Arrays.asList("Golden Dumpling Kitchen"), TestApp.texts(tips));
        TestApp.tapRow(tips, 0);
        assertEquals(Arrays.asList("Golden Dumpling Kitchen"), titles(map));
        // Tapping a tip leaves a single marker on it and zooms to 17 on its spot.
        assertEquals("22.2806 114.1575 17", camera(map));
        nearby(main, 2);
        // Item 2 of the nearby dialog lists another kind of place around the same centre.
        assertEquals(Arrays.asList("Hillside Lodge", "Central Garden Inn", "Pier Hotel"), titles(map));
        // stations around a tip are fitted into the tab's map, between the toolbar and the bottom bar
        ((SearchView) page(main, SearchFragment.class).getView().findViewById(R.id.toolbar_search)).setQuery("seaview", false);
        TestApp.idle();
        TestApp.tapRow(tips, 0);
        nearby(main, 0);
        // Five stations are found around the seaview tip.
        assertEquals(5, titles(map).size());
        MapView view = main.findViewById(R.id.map_view);
        CameraPosition c = map.getCameraPosition();
        // In Web Mercator the world is 256 × 2^zoom pixels wide (1,048,576 at zoom 12), so a
        // marker's offset from the camera target, as a fraction of the world, maps to pixels from
        // the view centre.
        double world = 256 * Math.pow(2, c.zoom);
        for (Marker m : map.getMapScreenMarkers()) {
            // Example: at zoom 12, a marker 0.001 of the world east of the target lands about 1049
            // px right of centre.
            double x = (mercatorX(m.getPosition()) - mercatorX(c.target)) * world + view.getWidth() / 2.0;
            double y = (mercatorY(m.getPosition()) - mercatorY(c.target)) * world + view.getHeight() / 2.0;
            // When a marker falls outside the view, the message names it and gives its pixel
            // position.
            assertTrue(m.getTitle() + " " + x + "," + y, x >= 0 && x <= view.getWidth() && y >= 0 && y <= view.getHeight());
        }
    }

    private static double mercatorX(LatLng p) {
        // Longitude from -180 to 180 maps to 0 to 1 from left to right; 114.17 gives about 0.8171.
        return (p.longitude + 180) / 360;
    }

    private static double mercatorY(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        // Latitude maps onto the same 0 to 1 scale from top to bottom, with the equator at 0.5;
        // northern points come out below 0.5.
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    @Test
    public void nearbyWithNothingAroundSaysSo() {
        MainActivity main = TestApp.start();
        tab(main, 3);
        AMap map = mapOf(main, R.id.map_view);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.20, 114.05), 14f)); // panned out to sea
        nearby(main, 0);
        // Item 0 searches stations and item 1 places, and each reports an empty result with its
        // own dialog message.
        assertEquals("No station nearby", message());
        nearby(main, 1);
        assertEquals("Nothing found nearby", message());
    }

    @Test
    public void stationMapWithAndWithoutPlaces() {
        MainActivity main = TestApp.start();
        tab(main, 2);
        // Row 2 of the station list.
        TestApp.tapRow(main.findViewById(R.id.station_recycler_view), 2);
        StationInfoFragment info = page(main, StationInfoFragment.class); // Central
        info.getView().findViewById(R.id.station_info_map).performClick();
        TestApp.idle();
        AMap map = mapOf(main, R.id.station_map_view);
        // The station map opens at zoom 17 on the station, with no markers.
        assertEquals("22.2819 114.1582 17", camera(map));
        assertTrue(map.getMapScreenMarkers().isEmpty());
        // with a category, its places around the station
        main.onBackPressed();
        TestApp.idle();
        // Back closed the earlier map, so a fresh fragment is started from the info page, and
        // mapOf is called again to read the new view.
        info.start(StationMapFragment.newInstance(1, 0));
        TestApp.idle();
        map = mapOf(main, R.id.station_map_view);
        assertEquals(Arrays.asList("Golden Dumpling Kitchen", "Harbour Noodle House", "Jade Rice Bar", "Lantern Tea Room"), titles(map));
        assertFitted(map);
    }

    @Test
    public void metroMapDrawsRailsAndStations() {
        MainActivity main = TestApp.start();
        tab(main, 4);
        // Row 3 of the settings list opens the metro map.
        TestApp.tapRow(main.findViewById(R.id.setting_recycler_view), 3);
        AMap map = mapOf(main, R.id.metro_map_view);
        // Eleven rail polylines in three colours, compared as sorted distinct hex strings so the
        // draw order does not matter.
        assertEquals(11, map.getPolylines().size());
        assertEquals(Arrays.asList("ff00a040", "ff2e6db4", "ffe2231a"), map.getPolylines().stream()
                .map(p -> Integer.toHexString(p.getColor())).distinct().sorted().collect(toList()));
        // Stations are drawn as one point overlay of twelve items, not as markers.
        assertEquals(1, map.getMultiPointOverlays().size());
        List<MultiPointItem> stations = map.getMultiPointOverlays().get(0).getItems();
        assertEquals(12, stations.size());
        assertEquals("Westgate 22.2866", stations.get(0).getTitle() + " " + stations.get(0).getLatLng().latitude);
    }

    @Test
    public void routeMapDrawsTheJourney() throws Exception {
        MainActivity main = TestApp.start();
        SearchState.fromStation = TransitData.findUno("HKS06");
        SearchState.toStation = TransitData.findUno("HKS09");
        // A fixed search type and travel time keep the results independent of when the test runs.
        SearchState.searchType = 0;
        SearchState.travelTime = new SimpleDateFormat("yyyyMMddHHmm").parse("202603020900");
        main.findViewById(R.id.search_search_button).performClick();
        TestApp.idle();
        // Row 1 of the results, then the first route row, whose header holds the map button.
        TestApp.tapRow(main.findViewById(R.id.result_recycler_view), 1);
        RecyclerView route = main.findViewById(R.id.route_recycler_view);
        TestApp.tapRow(route, 0);
        route.findViewById(R.id.route_header_map).performClick();
        TestApp.idle();
        AMap map = mapOf(main, R.id.route_map_view);
        // Kowloon line, the walkway as a straight line, East line
        assertEquals(Arrays.asList("ff00a040 3", "ff00a040 3", "ff8c8c8c 2", "ff2e6db4 3", "ff2e6db4 3"), map.getPolylines().stream()
                .map(p -> Integer.toHexString(p.getColor()) + " " + p.getPoints().size()).collect(toList()));
        assertEquals(Arrays.asList("Mong Kok", "Jordan", "Tsim Sha Tsui", "East Tsim Sha Tsui", "Hung Hom", "Kowloon Tong"), titles(map));
        // departure, stop, transfer, transfer, stop, arrival
        List<Object> icons = map.getMapScreenMarkers().stream().map(Marker::getIcon).distinct().collect(toList());
        assertEquals(Arrays.asList(0, 1, 2, 2, 1, 3), map.getMapScreenMarkers().stream().map(m -> icons.indexOf(m.getIcon())).collect(toList()));
        assertFitted(map);
    }

    /** Centred inside the markers' bounds, zoomed in from the city view. */
    private static void assertFitted(AMap map) {
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (Marker m : map.getMapScreenMarkers()) bounds.include(m.getPosition());
        assertTrue(bounds.build().contains(map.getCameraPosition().target));
        assertTrue(map.getCameraPosition().zoom > 13);
    }

    private static String camera(AMap map) {
        CameraPosition c = map.getCameraPosition();
        // Zoom 12 at 22.3, 114.17 comes out as "22.3000 114.1700 12".
        return String.format("%.4f %.4f %.0f", c.target.latitude, c.target.longitude, c.zoom);
    }

    private static void nearby(MainActivity main, int item) {
        main.findViewById(R.id.map_nearby_fab).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row view comes from the adapter so the dialog's item listener gets a real view; the
        // position doubles as the id.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        TestApp.idle();
    }

    private static String message() {
        // Reads the latest dialog, so it must follow the action that opened it.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static List<String> titles(AMap map) {
        return map.getMapScreenMarkers().stream().map(Marker::getTitle).collect(toList());
    }

    /**
     * Package-private for use by other tests; idling lets the tab switch finish.
     */
    static void tab(MainActivity main, int position) {
        ((BottomBar) main.findViewById(R.id.bottom_bar)).getChildAt(position).performClick();
        TestApp.idle();
    }

    private static AMap mapOf(MainActivity main, int id) {
        return ((MapView) main.findViewById(id)).getMap();
    }

    /** The page of that class, on top or in MainFragment's tabs. */
    static <T> T page(MainActivity main, Class<T> type) {
        List<Fragment> all = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        // Assumes the first top-level fragment hosts the tabs. Top-level pages are searched before
        // tabs, so a page opened over the tabs wins, and null comes back when nothing matches.
        all.addAll(all.get(0).getChildFragmentManager().getFragments());
        return type.cast(all.stream().filter(type::isInstance).findFirst().orElse(null));
    }
}
