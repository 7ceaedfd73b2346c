/*
 * A static context holder: init sets it once, and get hands it to helpers.
 */
package lib.common.util;

import android.content.Context;

/**
 * Holds the application context for the static helpers that need one.
 */
public class AppContext {
    private static Context context;

    public static void init(Context c) {
        // Storing the application context rather than c keeps a passed activity from being held.
        context = c.getApplicationContext();
    }

    /**
     * Null until init runs, as in plain JVM use of the planner.
     */
    public static Context get() {
        return context;
    }
}
