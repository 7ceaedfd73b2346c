/*
 * File helpers that treat asset paths and file-system paths alike where they can. join builds
 * paths, exists checks either kind of path, and the folder helpers work on real files only.
 */
package lib.common.util;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * Joins path or URL parts with single slashes.
     */
    public static String join(String... parts) {
        // At least one part is needed; the first part is kept exactly as given.
        StringBuilder path = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i];
            // Example: join("a/", "/b", "c") keeps "a/", drops the leading slash of "/b", then
            // adds one slash before "c", giving "a/b/c"; an empty first part gets no slash added
            // after it.
            if (path.length() > 0 && path.charAt(path.length() - 1) != '/') path.append('/');
            path.append(part.startsWith("/") ? part.substring(1) : part);
        }
        return path.toString();
    }

    /**
     * An asset path exists when it opens as a file or lists as a folder.
     */
    public static boolean exists(String path) {
        if (path == null) return false;
        if (!PathUtils.isAssetPath(path)) return new File(path).exists();
        // Opening succeeds for asset files; an asset folder fails to open and falls through to the
        // listing.
        try {
            FileIO.open(path).close();
            return true;
        } catch (IOException e) {
            try {
                String[] names = AppContext.get().getAssets().list(path);
                // An empty listing gives false, so an empty asset folder reads as missing.
                return names != null && names.length > 0;
            } catch (IOException e2) {
                return false;
            }
        }
    }

    public static void ensureDir(String path) {
        // Missing parent folders are created too.
        new File(path).mkdirs();
    }

    public static void deleteDir(String path) {
        File file = new File(path);
        // listFiles gives null for a plain file or a missing path, so those are deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteDir(child.getPath());
        }
        // Children are deleted first because File.delete only removes a folder once it is empty.
        file.delete();
    }

    public static String tempDir() {
        // AppContext must be set.
        return AppContext.get().getCacheDir().getPath();
    }
}
