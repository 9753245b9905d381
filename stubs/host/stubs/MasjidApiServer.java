/*
 * Stand-in for the masjid API server, which can't be had here. Serves the data file (read afresh on
 * every request) on 127.0.0.1, ignoring the host and the API-key segment of the path:
 *   GET .../map/{key}                       every masjid: Masjid_Code, Masjid_Name, lat, lng
 *   GET .../map/{key}/{code}                that masjid's times, or [] for an unknown code
 *   GET .../map/suggestions/{key}/{query}   Masjid_Code and Masjid_Name of each masjid whose name or code holds the query
 * The app's host names reach it through http.proxyHost=127.0.0.1 and http.proxyPort=<port>.
 * Alone: java stubs/host/stubs/MasjidApiServer.java PORT DATAFILE
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class MasjidApiServer {
    private static final String[] COLUMNS = {"Masjid_Code", "Masjid_Name", "lat", "lng", "Fajr", "Zohr", "Asr",
            "Maghrib", "Isha", "Jumma_1", "Eid", "Date"};
    private static final String API_PATH = "/api/map/";

    private final HttpServer server;
    private final Path dataFile;

    private MasjidApiServer(int port, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static MasjidApiServer start(int port, Path dataFile) throws IOException {
        return new MasjidApiServer(port, dataFile);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int at = path.indexOf(API_PATH);
        String body = null;
        if (at >= 0) {
            String[] segments = path.substring(at + API_PATH.length()).split("/");
            List<String[]> masjids = readMasjids();
            if (segments[0].equals("suggestions") && segments.length >= 2) {
                String query = segments.length > 2 ? segments[2].toLowerCase(Locale.ROOT) : "";
                body = toJson(masjids, row -> row[0].toLowerCase(Locale.ROOT).contains(query)
                        || row[1].toLowerCase(Locale.ROOT).contains(query), 0, 1);
            } else if (segments.length == 1) {
                body = toJson(masjids, row -> true, 0, 1, 2, 3);
            } else if (segments.length == 2) {
                body = toJson(masjids, row -> row[0].equals(segments[1]), 1, 4, 5, 6, 7, 8, 9, 10, 11);
            }
        }
        byte[] bytes = (body == null ? "Not Found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private List<String[]> readMasjids() throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split("\\|", -1));
            }
        }
        return rows;
    }

    private interface RowFilter {
        boolean accept(String[] row);
    }

    private static String toJson(List<String[]> rows, RowFilter filter, int... columns) {
        StringBuilder json = new StringBuilder("[");
        for (String[] row : rows) {
            if (!filter.accept(row)) continue;
            json.append(json.length() > 1 ? ",{" : "{");
            for (int i = 0; i < columns.length; i++) {
                int c = columns[i];
                String value = row[c].replace("\\", "\\\\").replace("\"", "\\\"");
                json.append(i > 0 ? "," : "").append('"').append(COLUMNS[c]).append("\":");
                json.append(c == 2 || c == 3 ? value : "\"" + value + "\"");
            }
            json.append('}');
        }
        return json.append(']').toString();
    }

    public static void main(String[] args) throws IOException {
        MasjidApiServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Masjid API stand-in on 127.0.0.1:" + server.port() + " serving " + args[1]);
    }
}
