// Plain stand-in for the app's update server (the real one is not available), written for this app.
// Serves version.txt and each city's zip package over HTTP on 127.0.0.1.
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer {
    private static final String PREFIX = "/v201901/";

    private final Map<String, City> cities = new LinkedHashMap<>();
    private HttpServer server;

    private static final class City {
        final String code;
        final File dataDir;
        final int version;
        final long updateTime;

        City(String code, File dataDir, int version, long updateTime) {
            this.code = code;
            this.dataDir = dataDir;
            this.version = version;
            this.updateTime = updateTime;
        }
    }

    public UpdateServer() {
    }

    /** Serves the city at this version; adding a code again replaces it in place. */
    public synchronized UpdateServer addCity(String code, File dataDir, int version, long updateTime) {
        cities.put(code, new City(code, dataDir, version, updateTime));
        return this;
    }

    /** Binds 127.0.0.1 on a free port and returns the base URL, e.g. "http://127.0.0.1:40123". */
    public synchronized String start() {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        HttpServer created;
        try {
            created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        created.createContext("/", this::handle);
        created.start();
        server = created;
        return "http://127.0.0.1:" + created.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!"GET".equals(exchange.getRequestMethod()) || !path.startsWith(PREFIX)) {
                send(exchange, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String rest = path.substring(PREFIX.length());
            if (rest.equals("version.txt")) {
                send(exchange, 200, "text/plain; charset=utf-8", versionText().getBytes(StandardCharsets.UTF_8));
                return;
            }
            City city = cityForZip(rest);
            if (city == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/zip", buildZip(city));
        } finally {
            exchange.close();
        }
    }

    private synchronized String versionText() {
        List<String> lines = new ArrayList<>();
        for (City city : cities.values()) {
            lines.add(city.code + "," + city.version + "," + city.updateTime);
        }
        return String.join("\n", lines);
    }

    /** The city for "<CODE>/<version>.zip" when CODE is served at that version, else null. */
    private synchronized City cityForZip(String rest) {
        int slash = rest.indexOf('/');
        if (slash < 0) {
            return null;
        }
        City city = cities.get(rest.substring(0, slash));
        if (city == null || !rest.substring(slash + 1).equals(city.version + ".zip")) {
            return null;
        }
        return city;
    }

    private static byte[] buildZip(City city) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addFolder(zip, city.dataDir, city.version + "/");
        }
        return bytes.toByteArray();
    }

    /** Writes a directory entry for the folder, then its files, then its subfolders' contents. */
    private static void addFolder(ZipOutputStream zip, File folder, String entryPath) throws IOException {
        zip.putNextEntry(new ZipEntry(entryPath));
        zip.closeEntry();
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isFile()) {
                zip.putNextEntry(new ZipEntry(entryPath + child.getName()));
                zip.write(Files.readAllBytes(child.toPath()));
                zip.closeEntry();
            }
        }
        for (File child : children) {
            if (child.isDirectory()) {
                addFolder(zip, child, entryPath + child.getName() + "/");
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // A length of 0 would mean "chunked" to HttpServer; -1 sends an empty body with length 0.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
