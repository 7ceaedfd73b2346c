/*
 * Tests the Metro tab's map image under native graphics by checking drawn pixels rather than view
 * state. openMetro opens the tab and showMap waits for the image. They set the main, metro and map
 * fields that every other helper reads, so a test must call openMetro first. Points are given in
 * map-image coordinates and converted with sourceToViewCoord after a fresh draw, so taps and pixel
 * reads follow the current scale.
 */
package com.jalvovia.metromanhk;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalvovia.metromanhk.common.SearchState;
import com.jalvovia.metromanhk.fragment.MainFragment;
import com.jalvovia.metromanhk.fragment.metro.MetroSearchFragment;
import com.jalvovia.metromanhk.fragment.metro.MetroSubFragment;
import com.jalvovia.metromanhk.fragment.result.ResultFragment;
import com.jalvovia.metromanhk.helper.StationFinder;
import com.jalvovia.metromanhk.map.StationMapFragment;
import com.jalvovia.metromanhk.station.StationInfoFragment;
import com.jalvovia.metromanhk.view.MetroView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Metro tab: the map image, the tap menu and its pins and search, the search list, the clear
 * button, and the one-station map (MetroSubFragment type 2). Native graphics decode the map, so
 * the view becomes ready and takes taps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1100dp-h1100dp-mdpi")
public class MetroTabTest {
    /**
     * Set by openMetro, like metro; map is replaced by each showMap call.
     */
    MainActivity main;
    MetroSearchFragment metro;
    MetroView map;

    void openMetro() throws Exception {
        main = TestApp.start();
        // The first top-level fragment is the MainFragment that hosts the tabs, and child 1 of its
        // bar is the Metro tab.
        MainFragment home = (MainFragment) main.getSupportFragmentManager().getFragments().get(0);
        ((ViewGroup) home.getView().findViewById(R.id.bottom_bar)).getChildAt(1).performClick();
        TestApp.idle();
        metro = home.findChildFragment(MetroSearchFragment.class);
        showMap(metro.getView().findViewById(R.id.metro_view));
    }

    /** Lays out and draws the screen until the map image has decoded. */
    void showMap(MetroView view) throws Exception {
        map = view;
        // Up to 50 rounds of 50 ms each: every draw gives the view a size, and the real sleep
        // gives the decode time that looper idling alone does not.
        for (int i = 0; i < 50 && !map.isReady(); i++) {
            draw();
            Thread.sleep(50);
            TestApp.idle();
        }
        assertTrue(map.isReady());
        assertEquals(1100, map.getSWidth()); // the city's map.png
    }

    Bitmap draw() {
        View screen = main.getWindow().getDecorView();
        // At mdpi one dp is one pixel, so the 1100dp square screen from @Config matches these
        // specs.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1100, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1100, 1100);
        // Only the map view is drawn, so bitmap pixels are in the view's own coordinates.
        Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The pin drawn on the map point: pin_dep_en, pin_arr_en, pin_stop, or 0 for none. */
    int pinAt(float sx, float sy) {
        Bitmap shown = draw();
        PointF v = map.sourceToViewCoord(sx, sy);
        // Samples 24 px above the point, where a pin standing on it is drawn, and compares that
        // colour with pixel (24, 24) of each pin image. The first match wins, so the three pins
        // must differ there from each other and from the map.
        int colour = shown.getPixel((int) v.x, (int) v.y - 24);
        for (int id : new int[]{R.drawable.pin_dep_en, R.drawable.pin_arr_en, R.drawable.pin_stop}) {
            if (BitmapFactory.decodeResource(main.getResources(), id).getPixel(24, 24) == colour) return id;
        }
        return 0;
    }

    void tapMap(float sx, float sy) {
        draw();
        PointF v = map.sourceToViewCoord(sx, sy);
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, so the event reads as a tap and not a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, v.x, v.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, v.x, v.y, 0));
        // 500 ms of looper time lets tap handling that was posted with a delay run before the
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void choose(int item) {
        // With a null view, the list's item listener gets only the position and id.
        dialog().getListView().performItemClick(null, item, item);
        TestApp.idle();
    }

    Fragment top() {
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        // The last top-level fragment is the page opened most recently.
        return pages.get(pages.size() - 1);
    }

    int fab() {
        return metro.getView().findViewById(R.id.metro_clear_fab).getVisibility();
    }

    @Test
    public void tapMenuSetsPinsAndSearches() throws Exception {
        openMetro();
        // With no pins yet, the clear button is hidden.
        assertEquals(View.GONE, fab());
        tapMap(340, 690); // near Central (350, 700)
        assertEquals("Central", TestApp.texts(dialog().getWindow().getDecorView()).get(0));
        // The station name comes first, then four items; the choices below show 0 sets the
        // departure, 1 the arrival, 2 opens the station map and 3 the station info.
        assertEquals(4, dialog().getListView().getCount());
        choose(0);
        assertEquals(R.drawable.pin_dep_en, pinAt(350, 700));
        assertEquals(View.VISIBLE, fab());
        tapMap(150, 700); // Westgate
        choose(1);
        assertEquals(R.drawable.pin_arr_en, pinAt(150, 700));
        // With both ends set, the dialog offers the search.
        assertTrue(TestApp.texts(dialog().getWindow().getDecorView()).contains("Central→Westgate"));
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, 4, 10, 0);
        // A fixed search type and time keep the search independent of the clock.
        SearchState.searchType = 0;
        SearchState.travelTime = c.getTime();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertTrue(top() instanceof ResultFragment);
        // Central is HKS02 and Westgate is HKS01.
        assertEquals("HKS02", SearchState.fromStation.code);
        assertEquals("HKS01", SearchState.toStation.code);
        assertFalse(SearchState.journeys.isEmpty());
    }

    @Test
    public void tapMenuOpensStationMapAndInfoWithItsMetroMap() throws Exception {
        openMetro();
        tapMap(800, 300); // Hung Hom
        // Item 2 opens the station map, and back returns to the Metro tab.
        choose(2);
        assertTrue(top() instanceof StationMapFragment);
        main.onBackPressed();
        TestApp.idle();
        tapMap(800, 300);
        choose(3);
        assertTrue(top() instanceof StationInfoFragment);
        assertEquals("Hung Hom", TestApp.texts(top().getView()).get(0));
        top().getView().findViewById(R.id.station_info_metro).performClick();
        TestApp.idle();
        assertTrue(top() instanceof MetroSubFragment);
        showMap(top().getView().findViewById(R.id.sub_metro_view));
        // The one-station map pins only Hung Hom; (800, 120) stays bare.
        assertEquals(R.drawable.pin_stop, pinAt(800, 300));
        assertEquals(0, pinAt(800, 120));
    }

    @Test
    public void searchListsLinesThenStationsAndClearResets() throws Exception {
        openMetro();
        SearchView search = metro.getView().findViewById(R.id.toolbar_search);
        RecyclerView list = metro.getView().findViewById(R.id.metro_recycler_view);
        search.setQuery("Kowloon", false);
        draw();
        // draw lays out the list so its rows can be read; lines are listed before stations.
        assertEquals(List.of("Kowloon Line", "Kowloon Tong"), TestApp.texts(list));
        TestApp.tapRow(list, 0);
        // Choosing a line hides the list and pins its stations, four of them along x = 350.
        assertEquals(View.INVISIBLE, list.getVisibility());
        for (float y : new float[]{150, 300, 450, 700}) assertEquals(R.drawable.pin_stop, pinAt(350, y));
        search.setQuery("east", false);
        draw();
        assertEquals(List.of("East Line", "East Tsim Sha Tsui"), TestApp.texts(list));
        // Row 1 is East Tsim Sha Tsui; picking it replaces the line's pins with its own.
        TestApp.tapRow(list, 1);
        assertEquals(R.drawable.pin_stop, pinAt(600, 450));
        assertEquals(0, pinAt(350, 150));
        assertEquals(View.VISIBLE, fab());
        metro.getView().findViewById(R.id.metro_clear_fab).performClick();
        // Clearing is finished by looper work, so time must pass before the pins are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, pinAt(600, 450));
        assertEquals(View.GONE, fab());
    }

    @Test
    public void findStationNearTakesStationsWithinTheTapBox() {
        // Starting the app loads the station data that the finder searches.
        TestApp.start();
        // Central sits at (350, 700). (378, 672) is 28 units off on both axes and still hits,
        // while 29 off on either axis misses, so the box reaches 28 units each way.
        assertEquals("HKS02", StationFinder.findStationNear(new PointF(378, 672)).code);
        assertNull(StationFinder.findStationNear(new PointF(379, 700)));
        assertNull(StationFinder.findStationNear(new PointF(350, 671)));
    }
}
