/*
 * Checks the main screen's bottom bar, its tab pages, and the two-press back exit. shownTabs finds
 * MainFragment by its class-name tag and reports which child pages are not hidden. Tabs stay added
 * and are switched by hiding, so exactly one visible page means one tab is showing.
 */
package com.jalvovia.metromanhk;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.jalvovia.metromanhk.fragment.MainFragment;
import com.jalvovia.metromanhk.fragment.metro.MetroSearchFragment;
import com.jalvovia.metromanhk.selection.SettingFragment;
import com.jalvovia.metromanhk.station.StationListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The main screen: its five tabs in the saved language, tab switching and leaving with back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** The tab pages of the main screen that are not hidden. */
    private static List<Class<?>> shownTabs(MainActivity main) {
        // MainFragment is added with its class name as the tag; a null here would fail on the next
        // line.
        Fragment host = main.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (!f.isHidden()) shown.add(f.getClass());
        }
        return shown;
    }

    @Test
    public void tabsInSavedLanguageShowWhenTapped() {
        // The stored lang "tw" yields the labels asserted below, and it must be written before the
        // start reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putString("lang", "tw").commit();
        MainActivity main = TestApp.start();
        ViewGroup bar = main.findViewById(R.id.bottom_bar);
        assertEquals(Arrays.asList("搜尋", "路綫圖", "車站", "地圖", "設定"), TestApp.texts(bar));

        // Indexed by bar position; the two classes named SearchFragment are told apart by their
        // packages.
        Class<?>[] pages = {com.jalvovia.metromanhk.fragment.result.SearchFragment.class, MetroSearchFragment.class,
                StationListFragment.class, com.jalvovia.metromanhk.map.SearchFragment.class, SettingFragment.class};
        assertEquals(Arrays.asList(pages[0]), shownTabs(main));
        // Visits every tab and ends on the first again, so each tab left behind must be hidden
        // again.
        for (int i : new int[]{1, 2, 3, 4, 0}) {
            bar.getChildAt(i).performClick();
            TestApp.idle();
            assertEquals(Arrays.asList(pages[i]), shownTabs(main));
        }
    }

    @Test
    public void backOnceWarnsTwiceWithin2sLeaves() throws Exception {
        MainActivity main = TestApp.start();
        main.onBackPressed();
        TestApp.idle();
        assertEquals("Press back again to leave", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // A real sleep longer than 2 s lets the first press expire, so this press counts as a
        // first press again.
        Thread.sleep(2100);
        main.onBackPressed();
        TestApp.idle();
        assertFalse(main.isFinishing());

        // A press right after the previous one leaves; no idle is needed because finishing is
        // flagged at once.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
