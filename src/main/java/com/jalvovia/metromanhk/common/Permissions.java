/*
 * Checks and requests the app's runtime permissions: fine and coarse location, and external
 * storage writing. Both the check and the request go through missing(), so only permissions still
 * denied are asked for.
 */
package com.jalvovia.metromanhk.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import lib.common.util.AppContext;

/**
 * The manifest's runtime permissions: location for the maps, storage for downloads.
 */
public class Permissions {
    private static final String[] REQUIRED = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static List<String> missing() {
        List<String> missing = new ArrayList<>();
        for (String permission : REQUIRED) {
            // Any result other than granted counts as missing, so a denied permission is asked for
            // again on the next request.
            if (ContextCompat.checkSelfPermission(AppContext.get(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    public static boolean hasRequiredPermissions() {
        return missing().isEmpty();
    }

    /**
     * Asks for the permissions not granted yet, if any.
     */
    public static void requestPermissions(Activity activity) {
        List<String> missing = missing();
        if (!missing.isEmpty()) {
            // Request code 1. The answer arrives in the activity's onRequestPermissionsResult, and
            // the call returns before the user decides.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
        }
    }
}
