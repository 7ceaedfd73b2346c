/*
 * Decides whether a path names an asset; null paths, absolute paths and every path while
 * AppContext is unset all count as file-system paths.
 */
package lib.common.util;

public class PathUtils {

    /**
     * Paths without a leading slash name files in the app's assets.
     */
    public static boolean isAssetPath(String path) {
        return path != null && !path.startsWith("/") && AppContext.get() != null;
    }
}
