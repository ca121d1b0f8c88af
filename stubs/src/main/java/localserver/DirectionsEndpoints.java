/*
 * Unlike Google's service, which needs an API key (else REQUEST_DENIED), takes addresses or place
 * IDs as ends and follows the road network, this stub wants no key, accepts only "lat,lng" ends
 * and always draws the same two-part path through one corner.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for Google's Directions API (https://maps.googleapis.com/maps/api/directions/json,
 * DirectionsSync): a route from origin to destination ("lat,lng"), first north or south, then east
 * or west, with its steps, distances, durations at the mode's speed (walking, bicycling, driving),
 * bounds and encoded polyline. Transit is not planned here (ZERO_RESULTS); a request without both
 * ends is an INVALID_REQUEST.
 */
public class DirectionsEndpoints implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServer.decodeForm(exchange.getRequestURI().getRawQuery());
        String mode = query.getOrDefault("mode", "walking");
        try {
            JSONObject answer = new JSONObject().put("routes", new JSONArray());
            double[] from;
            double[] to;
            try {
                from = point(query.get("origin"));
                to = point(query.get("destination"));
            } catch (RuntimeException e) {
                LocalServer.reply(exchange, 200, answer.put("status", "INVALID_REQUEST").toString());
                return;
            }
            // Fixed speeds of 5, 15 and 50 km/h stand in for Google's traffic and road data;
            // transit and any other mode get ZERO_RESULTS here, whereas Google plans transit
            // routes.
            double kmh = "walking".equals(mode) ? 5 : "bicycling".equals(mode) ? 15 : "driving".equals(mode) ? 50 : 0;
            if (kmh == 0) {
                LocalServer.reply(exchange, 200, answer.put("status", "ZERO_RESULTS").toString());
                return;
            }
            double[] corner = {to[0], from[1]};
            JSONArray steps = new JSONArray();
            step(steps, from, corner, kmh, "Ga richting het <b>" + (to[0] >= from[0] ? "noorden" : "zuiden") + "</b>");
            boolean right = (to[0] >= from[0]) == (to[1] >= from[1]);
            step(steps, corner, to, kmh, "Sla <b>" + (right ? "rechtsaf" : "linksaf") + "</b> richting het <b>"
                    + (to[1] >= from[1] ? "oosten" : "westen") + "</b>");
            double metres = LocalData.distance(from[0], from[1], corner[0], corner[1]) + LocalData.distance(corner[0], corner[1], to[0], to[1]);
            JSONObject leg = new JSONObject().put("steps", steps)
                    .put("distance", value(Math.round(metres), Math.round(metres) + " m"))
                    .put("duration", value(Math.round(metres / (kmh / 3.6)), Math.round(metres / (kmh / 3.6) / 60) + " min."))
                    .put("start_location", latLng(from)).put("end_location", latLng(to));
            JSONObject route = new JSONObject()
                    .put("bounds", new JSONObject()
                            .put("northeast", latLng(new double[]{Math.max(from[0], to[0]), Math.max(from[1], to[1])}))
                            .put("southwest", latLng(new double[]{Math.min(from[0], to[0]), Math.min(from[1], to[1])})))
                    .put("copyrights", "Kaartgegevens: lokale server").put("summary", mode)
                    .put("overview_polyline", new JSONObject().put("points", encode(from, corner, to)))
                    .put("legs", new JSONArray().put(leg)).put("warnings", new JSONArray());
            answer.getJSONArray("routes").put(route);
            LocalServer.reply(exchange, 200, answer.put("status", "OK").toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    static void step(JSONArray steps, double[] from, double[] to, double kmh, String instructions) throws JSONException {
        double metres = LocalData.distance(from[0], from[1], to[0], to[1]);
        steps.put(new JSONObject().put("html_instructions", instructions)
                .put("distance", value(Math.round(metres), Math.round(metres) + " m"))
                .put("duration", value(Math.round(metres / (kmh / 3.6)), Math.round(metres / (kmh / 3.6) / 60) + " min."))
                .put("start_location", latLng(from)).put("end_location", latLng(to))
                .put("polyline", new JSONObject().put("points", encode(from, to))));
    }

    static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    static JSONObject latLng(double[] point) throws JSONException {
        return new JSONObject().put("lat", point[0]).put("lng", point[1]);
    }

    static JSONObject value(long value, String text) throws JSONException {
        return new JSONObject().put("value", value).put("text", text);
    }

    /** Google's encoded polyline: zigzag deltas of 1e-5 degrees in chunks of five bits. */
    static String encode(double[]... points) {
        StringBuilder encoded = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    encoded.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                encoded.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return encoded.toString();
    }
}
