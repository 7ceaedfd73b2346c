/*
 * Tests the Setting tab's pages, the city list and route-map downloads from a local UpdateServer,
 * unzip and the language switch. Each test starts a server listing HKG at version 2 and SHA at
 * version 1, both served from the bundled HKG folder, and points Updater.baseUrl at it. Network
 * answers come back on okhttp threads, so waitFor idles the main looper until a toast or page
 * shows. Actions that restart the app are followed by restart, which builds SplashActivity and
 * then MainActivity from the intents they start.
 */
package com.jalvovia.metromanhk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalvovia.metromanhk.common.AppSettings;
import com.jalvovia.metromanhk.common.RouteMaps;
import com.jalvovia.metromanhk.common.Updater;
import com.jalvovia.metromanhk.selection.CityListFragment;
import com.jalvovia.metromanhk.selection.ImageFragment;
import com.jalvovia.planner.TransitData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.*;
import java.util.function.BooleanSupplier;

import updateserver.UpdateServer;

import static com.jalvovia.metromanhk.MapScreensTest.page;
import static com.jalvovia.metromanhk.MapScreensTest.tab;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Setting tab, the city list against the update server stand-in, the language switch. Native
 * graphics decode the downloaded cities' images from their files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * The bundled HKG data folder, served as every listed city's download.
     */
    private static final File SAMPLE = new File("src/main/assets/route/HKG/1");
    private UpdateServer server;

    @Before
    public void startServer() throws Exception {
        // HKG is listed one version ahead of the installed v1 and SHA at v1, both with the same
        // timestamp.
        server = new UpdateServer().addCity("HKG", SAMPLE, 2, 1767225600000L).addCity("SHA", SAMPLE, 1, 1767225600000L);
        Updater.baseUrl = server.start();
        // version.txt is kept for the process: start as a fresh one
        Field cityData = CityListFragment.class.getDeclaredField("cityData");
        cityData.setAccessible(true);
        cityData.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void settingTabOpensItsPages() {
        MainActivity main = TestApp.start();
        // Tab 4 is Setting.
        tab(main, 4);
        RecyclerView settings = main.findViewById(R.id.setting_recycler_view);
        assertEquals(Arrays.asList("City", "Language", "Route maps", "Metro on the map"), TestApp.texts(settings));
        tap(settings, 0);
        // purpose 1 fetches nothing: the installed cities
        assertEquals(Arrays.asList("Hong Kong", "v1", "Shanghai"), TestApp.texts(cities(main)));
        back(main);
        // Row 1 is Language and row 3 Metro on the map; row 2, Route maps, is covered by
        // routeMapsOpenOrUpdateTheCityImage.
        tap(settings, 1);
        assertNotNull(main.findViewById(R.id.lang_recycler_view));
        back(main);
        tap(settings, 3);
        assertNotNull(main.findViewById(R.id.metro_map_view));
    }

    @Test
    public void cityListDownloadsAndOpensACity() throws Exception {
        MainActivity main = TestApp.start();
        // From the start screen, the toolbar button opens the city list and fetches it, ending
        // with a "Done" toast.
        click(main.findViewById(R.id.toolbar_button));
        waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView cities = cities(main);
        // Each city shows installed → listed version: Hong Kong has v1 installed with v2 listed,
        // and Shanghai shows only its listed v1.
        assertEquals(Arrays.asList("Hong Kong", "v1 → v2\n2026-01-01", "Shanghai", "v1\n2026-01-01"), TestApp.texts(cities));
        // Tapping Shanghai downloads it; the progress dialog ends at 100%.
        tap(cities, 1);
        waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[Downloading  100%]", hud());
        assertEquals("v1 → v1\n2026-01-01", TestApp.texts(cities).get(3));
        // Tapping the installed city selects it and restarts the app.
        tap(cities, 1);
        main = restart(main);
        // The city's data is now read from its downloaded version 1 folder.
        assertEquals(RouteMaps.routeDataPath("SHA") + "/1", TransitData.dataDir);
        assertEquals("Shanghai", TestApp.texts(main.findViewById(R.id.toolbar)).get(0));
        // the Metro tab shows the downloaded city's map, read from its file
        tab(main, 1);
        assertLoaded(main, main.findViewById(R.id.metro_view));
    }

    @Test
    public void routeMapsOpenOrUpdateTheCityImage() throws Exception {
        MainActivity main = TestApp.start();
        tab(main, 4);
        // Row 2 opens Route maps.
        tap(main.findViewById(R.id.setting_recycler_view), 2);
        waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        tap(cities(main), 0);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Open or Update", "Open", "Update"), TestApp.texts(ask.getWindow().getDecorView()));
        // The negative button is Open: the map bundled in assets, with no download.
        click(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
        TestApp.idle();
        assertEquals("route/HKG/1/map.png", image(main));
        back(main);
        tap(cities(main), 0);
        // The positive button is Update: version 2 is downloaded, and its map opens from the
        // city's data folder.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> page(main, ImageFragment.class) != null);
        assertEquals("[Updating  100%]", hud());
        assertEquals(RouteMaps.routeDataPath("HKG") + "/2/map.png", image(main));
        assertLoaded(main, main.findViewById(R.id.png_view));
    }

    @Test
    public void unzipMakesTheFoldersOfFilesListedWithoutThem() throws Exception {
        File dir = java.nio.file.Files.createTempDirectory("unzip").toFile();
        File zip = new File(dir, "2.zip");
        // The zip holds one file entry and no directory entries, so unzip has to create HKG/2/img
        // itself.
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            out.putNextEntry(new java.util.zip.ZipEntry("2/img/line.csv"));
            out.write("HKML01".getBytes());
        }
        Updater.unzip(zip.getPath(), new File(dir, "HKG").getPath());
        assertEquals("HKML01", new String(java.nio.file.Files.readAllBytes(new File(dir, "HKG/2/img/line.csv").toPath())));
    }

    /** Draws the screen until the image has decoded, at the size of the city's map.png. */
    private static void assertLoaded(MainActivity main, SubsamplingScaleImageView image) throws InterruptedException {
        // The view loads its image while being drawn. Each pass draws the window, waits 50 ms and
        // idles so the decoded result arrives, for at most 50 passes (about 2.5 seconds).
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 50 && !image.isReady(); i++) {
            main.getWindow().getDecorView().draw(new Canvas(bitmap));
            Thread.sleep(50);
            TestApp.idle();
        }
        assertTrue(image.isReady());
        // The pixel size of map.png.
        assertEquals("1100x850", image.getSWidth() + "x" + image.getSHeight());
    }

    @Test
    public void downloadFailuresShowTheReason() throws Exception {
        MainActivity main = TestApp.start();
        click(main.findViewById(R.id.toolbar_button));
        waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        // The client still holds the old listing, so its tap asks for a version the server no
        // longer lists.
        server.addCity("SHA", SAMPLE, 3, 0); // the listed version is gone: no reason given
        tap(cities(main), 1);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
        // With the server down, the toast adds the connection error after a line break.
        server.stop();
        tap(cities(main), 1);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please try again\nFailed to connect"));
        // The progress dialog is closed after each failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void languageSwitchRestartsWithItsLabels() {
        MainActivity main = TestApp.start();
        tab(main, 4);
        tap(main.findViewById(R.id.setting_recycler_view), 1);
        RecyclerView langs = main.findViewById(R.id.lang_recycler_view);
        assertEquals(Arrays.asList("English", "繁體中文", "简体中文"), TestApp.texts(langs));
        tap(langs, 1);
        main = restart(main);
        // Traditional Chinese is stored as "tw", and the restarted screens use its labels.
        assertEquals("tw", AppSettings.lang);
        assertTrue(TestApp.texts(main.getWindow().getDecorView()).containsAll(Arrays.asList("香港", "搜尋", "車站", "設定")));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void firstStartInChinaOffersTheCityList() throws Exception {
        // Under a zh-rCN locale, the first start opens and fetches the city list by itself, with
        // names in Simplified Chinese.
        MainActivity main = TestApp.start();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(Arrays.asList("香港", "v1 → v2\n2026-01-01", "上海", "v1\n2026-01-01"), TestApp.texts(cities(main)));
    }

    private static String image(MainActivity main) {
        // The image page takes its file path from the ARG_FILE argument.
        return page(main, ImageFragment.class).getArguments().getString("ARG_FILE");
    }

    private static RecyclerView cities(MainActivity main) {
        return main.findViewById(R.id.city_recycler_view);
    }

    private static void back(MainActivity main) {
        main.onBackPressed();
        TestApp.idle();
    }

    private static void tap(RecyclerView list, int position) {
        // Clearing the latest toast before each action lets waitFor wait for a toast this action
        // shows.
        ShadowToast.reset();
        TestApp.tapRow(list, position);
    }

    private static void click(View view) {
        ShadowToast.reset();
        // No idle follows the click; waitFor or a later helper runs the looper.
        view.performClick();
    }

    /** Follows SearchState.restartApp through SplashActivity to the new main screen. */
    private static MainActivity restart(Activity old) {
        // Restarting starts SplashActivity, and the intent it starts in turn builds the new
        // MainActivity.
        Intent splash = shadowOf(old).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Activity next = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        TestApp.idle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(next).getNextStartedActivity()).setup().get();
        TestApp.idle();
        return main;
    }

    /** Runs the main looper until done; okhttp answers on its own threads. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 5 ms for up to 10 seconds and fails with "timed out"; idling on each pass
        // runs the callbacks posted to the main thread.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            TestApp.idle();
        }
    }

    private static String hud() {
        // The texts of the latest dialog, such as the progress dialog's "[Downloading  100%]".
        return TestApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }
}
