/*
 * Builds update URLs under baseUrl, streams an OkHttp response body to a file while reporting
 * whole-percent progress, and extracts a zip archive into a folder. httpClient stays null until
 * initHttpClient() runs, so that call must come before any use of the client.
 */
package com.jalvovia.metromanhk.common;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lib.common.util.FileUtils;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class Updater {
    public static OkHttpClient httpClient = null;

    /**
     * The update server; tests and the start command point it at a server on this machine.
     */
    public static String baseUrl = "https://files.example/app/android";

    /**
     * The result is baseUrl/v201901/version.txt, joined by FileUtils.join.
     */
    public static String getVersionUrl() {
        return FileUtils.join(baseUrl, "v201901", "version.txt");
    }

    /**
     * Example: city "hk" and versionCode 12 give baseUrl/v201901/hk/12.zip.
     */
    public static String getPackageUrl(String city, int versionCode) {
        return FileUtils.join(baseUrl, "v201901", city, String.valueOf(versionCode)+".zip");
    }

    /**
     * zipFolder must name the archive file itself, because it is opened with FileInputStream.
     * Files that already exist are left as they are, so a second run only adds missing entries.
     */
    public static void unzip(String zipFolder, String unzipFolder) throws IOException {
        ZipInputStream zipStream = null;
        FileInputStream fileInputStream = null;
        byte[] buffer = new byte[4096];
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream output = null;

        fileInputStream = new FileInputStream(zipFolder);
        zipStream = new ZipInputStream(fileInputStream);
        try {
            // The trailing separator matters: without it, a path in a sibling folder such as
            // /data/out2 would pass a startsWith check against /data/out.
            String targetPath = new File(unzipFolder).getCanonicalPath() + File.separator;
            ZipEntry entry = zipStream.getNextEntry();
            while (entry != null) {
                File subFile = new File(unzipFolder, entry.getName());
                // Skip entries whose path would leave the target folder.
                if (!subFile.getCanonicalPath().startsWith(targetPath)) {
                    entry = zipStream.getNextEntry();
                    continue;
                }

                // Files already present are kept as they are.
                if (subFile.exists()) {
                    entry = zipStream.getNextEntry();
                    continue;
                }

                if (entry.isDirectory()) {
                    subFile.mkdirs();
                } else {
                    // Archives often list no folder entries, so a file's folder is made here.
                    subFile.getParentFile().mkdirs();
                    fileOutputStream = new FileOutputStream(subFile);
                    output = new BufferedOutputStream(fileOutputStream, buffer.length);

                    int size = 0;
                    // read() returns -1 at the end of the current entry, not at the end of the
                    // archive, so each entry is copied in full.
                    while ((size = zipStream.read(buffer, 0, buffer.length)) != -1) {
                        output.write(buffer, 0, size);
                    }

                    output.flush();
                    output.close();
                }

                entry = zipStream.getNextEntry();
            }
        } finally {
            // Also runs when an entry fails, so no stream is left open.
            if (output != null) {
                output.close();
            }
            zipStream.close();
            fileInputStream.close();
        }
    }

    /**
     * Progress is reported only when the whole percent rises. With fileSize 10000 and 4096-byte
     * reads, the listener gets 40, then 81, then 100.
     */
    public static void downloadFile(Response response, String outputPath, ProgressListener listener) throws IOException {
        FileOutputStream fileOutputStream = new FileOutputStream(outputPath);
        InputStream input = response.body().byteStream();
        long fileSize = response.body().contentLength();
        byte[] buffer = new byte[4096];

        long bytesCopied = 0;
        int bytesRead = -1;
        int progress = 0;
        int lastProgress = 0;
        try {
            while ((bytesRead = input.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, bytesRead);
                bytesCopied += bytesRead;
                // Multiplying before dividing keeps integer precision, and long arithmetic keeps
                // 100*bytesCopied from overflowing on large files.
                progress = (int)(100*bytesCopied/fileSize);
                if (progress>lastProgress) {
                    listener.updateProgress(progress);
                    lastProgress = progress;
                }
            }
            fileOutputStream.flush();
        } finally {
            fileOutputStream.close();
            input.close();
        }
    }

    /**
     * Waits at most 5 s to connect and 10 s between reads.
     */
    public static void initHttpClient() {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Receives strictly increasing values, because downloadFile reports a percent only when it is
     * above the last one sent.
     */
    public interface ProgressListener {
        void updateProgress(int progress);
    }
}
