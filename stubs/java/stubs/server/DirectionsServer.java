package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the directions web service that the route map asks (Google's Directions API, which needs a key and a
 * network): a plain HTTP server on a free port of 127.0.0.1 that answers /maps/api/directions/json with one route
 * whose legs go straight from the origin through the waypoints to the destination, each leg one step with its
 * encoded polyline. The app reaches it through the directions_url setting (map.route.RouteMapView.DIRECTIONS_URL).
 * It reads the request line as it comes: the app joins two or more waypoints with a plain '|', which the web service
 * takes and the JDK's HttpServer refuses (400).
 */
public class DirectionsServer {

    private final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));

    private DirectionsServer() throws IOException {
    }

    public static DirectionsServer start() throws IOException {
        DirectionsServer server = new DirectionsServer();
        Thread serve = new Thread(server::serve);
        serve.setDaemon(true);
        serve.start();
        return server;
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** The address the directions_url setting takes. */
    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/maps/api/directions/json";
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                String target = in.readLine().split(" ")[1]; // GET /maps/api/directions/json?... HTTP/1.1
                for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                }
                byte[] bytes = answer(target.substring(target.indexOf('?') + 1)).getBytes(StandardCharsets.UTF_8);
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(bytes);
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    /** The route through the query's origin, waypoints and destination. */
    private static String answer(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        List<String> stops = new ArrayList<>();
        stops.add(query.get("origin"));
        for (String waypoint : query.get("waypoints").split("\\|")) {
            if (!waypoint.isEmpty()) stops.add(waypoint);
        }
        stops.add(query.get("destination"));
        JsonArray legs = new JsonArray();
        for (int i = 0; i + 1 < stops.size(); i++) {
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", encode(stops.get(i), stops.get(i + 1)));
            JsonObject step = new JsonObject();
            step.add("polyline", polyline);
            JsonArray steps = new JsonArray();
            steps.add(step);
            JsonObject leg = new JsonObject();
            leg.add("steps", steps);
            legs.add(leg);
        }
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject answer = new JsonObject();
        answer.add("routes", routes);
        answer.addProperty("status", "OK");
        return answer.toString();
    }

    /** The encoded polyline (points times 1E5, each a zig-zag delta in 5-bit groups) of "lat,lng" points. */
    private static String encode(String... points) {
        StringBuilder encoded = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (String point : points) {
            String[] latLng = point.split(",");
            long lat = Math.round(Double.parseDouble(latLng[0]) * 1E5);
            long lng = Math.round(Double.parseDouble(latLng[1]) * 1E5);
            encodeValue(lat - lastLat, encoded);
            encodeValue(lng - lastLng, encoded);
            lastLat = lat;
            lastLng = lng;
        }
        return encoded.toString();
    }

    private static void encodeValue(long delta, StringBuilder encoded) {
        long value = delta < 0 ? ~(delta << 1) : delta << 1;
        while (value >= 0x20) {
            encoded.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        encoded.append((char) (value + 63));
    }
}
