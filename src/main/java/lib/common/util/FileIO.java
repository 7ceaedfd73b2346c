/*
 * Reads data from either the app's assets or the file system, choosing the source with
 * PathUtils.isAssetPath. readText drains the chosen stream into UTF-8 text, and readMatrix parses
 * that text as comma-separated integers.
 */
package lib.common.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class FileIO {

    public static InputStream open(String path) throws IOException {
        // Asset paths need AppContext to be set; while it is null, isAssetPath is false and a
        // relative path opens as a file relative to the working directory.
        return PathUtils.isAssetPath(path) ? AppContext.get().getAssets().open(path) : new FileInputStream(path);
    }

    public static String readText(String path) {
        try (InputStream in = open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding the whole buffer once keeps multi-byte characters intact even when they
            // were split across two 8192-byte reads.
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            // Failures in both opening and reading surface as UncheckedIOException, so callers
            // need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads the first rows lines of a CSV of integers, cols columns each.
     */
    public static int[][] readMatrix(String path, int rows, int cols) {
        // Trimming first drops a trailing newline. The text needs at least rows lines, each with
        // at least cols cells, or the array index throws; extra lines and cells are ignored.
        String[] lines = StringUtils.splitLines(readText(path).trim());
        int[][] matrix = new int[rows][cols];
        for (int row = 0; row < rows; row++) {
            String[] cells = StringUtils.splitCsvLine(lines[row]);
            for (int col = 0; col < cols; col++) {
                // Cells are trimmed, so "1, 2" parses as 1 and 2.
                matrix[row][col] = Integer.parseInt(cells[col].trim());
            }
        }
        return matrix;
    }
}
