/*
 * Finds a city's data. Numbered folders under route/<city> are read both in the app's files
 * folder, where downloads go, and in the assets. highest() picks the largest number in each place,
 * and the larger of the two is the installed version. dataPath and the map lookups use that
 * choice.
 */
package com.jalvovia.metromanhk.common;

import java.io.File;
import java.io.IOException;

import lib.common.util.AppContext;
import lib.common.util.FileUtils;

/**
 * Where a city's data lies: version folders under route/<city>, downloaded into the app's files or
 * shipped in its assets. The highest version wins.
 */
public class RouteMaps {

    public static String routeDataPath(String city) {
        return new File(AppContext.get().getFilesDir(), FileUtils.join("route", city)).getPath();
    }

    /**
     * Names that aren't all digits are skipped. For example, ["1", "3/map.png", "notes"] gives 3.
     * A null list, as File.list returns for a missing folder, gives 0.
     */
    private static int highest(String[] names) {
        int version = 0;
        if (names != null) {
            for (String name : names) {
                // Some asset lists name the files below a folder, as "1/map.png".
                String folder = name.split("/")[0];
                // Folder "0" can't be told apart from no data, since 0 means none everywhere here.
                if (folder.matches("\\d+")) version = Math.max(version, Integer.parseInt(folder));
            }
        }
        return version;
    }

    private static int downloadedVersion(String city) {
        return highest(new File(routeDataPath(city)).list());
    }

    private static int shippedVersion(String city) {
        try {
            return highest(AppContext.get().getAssets().list(FileUtils.join("route", city)));
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The installed version, or null when the city has no data here.
     */
    public static Integer installedVersion(String city) {
        int version = Math.max(downloadedVersion(city), shippedVersion(city));
        // Turns 0 into null, so callers such as CityAdapter can test for a missing city.
        return version == 0 ? null : version;
    }

    /**
     * The folder of the installed version, or null.
     */
    public static String dataPath(String city) {
        int downloaded = downloadedVersion(city);
        int shipped = shippedVersion(city);
        if (downloaded == 0 && shipped == 0) return null;
        // A tie goes to the download. The download path is absolute under the files folder, while
        // the shipped path stays relative, as the asset manager expects. Example: downloaded 3 and
        // shipped 2 give <files>/route/HKG/3.
        return downloaded >= shipped ? FileUtils.join(routeDataPath(city), String.valueOf(downloaded))
                : FileUtils.join("route", city, String.valueOf(shipped));
    }

    /**
     * The city's route map in that language, or its only map.
     */
    public static String mapForLanguage(String city, String lang) {
        // Example: lang "tw" tries map_tw.png first, then falls back to map.png in the same
        // version folder.
        String localized = FileUtils.join(dataPath(city), "map_" + lang + ".png");
        return FileUtils.exists(localized) ? localized : FileUtils.join(dataPath(city), "map.png");
    }

    public static String localizedMapPath() {
        return mapForLanguage(AppSettings.city, AppSettings.lang);
    }
}
