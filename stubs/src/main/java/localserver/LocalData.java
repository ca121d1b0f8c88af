package localserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The local server's data file, localserver/data.json: the stops, lines and timetables, places,
 * POIs, categories, news and green stops that its answers are computed from.
 */
public final class LocalData {

    private static JSONObject data;

    private LocalData() {
    }

    public static synchronized JSONObject get() {
        if (data == null) {
            try (InputStream in = LocalData.class.getResourceAsStream("/localserver/data.json")) {
                data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("localserver/data.json", e);
            }
        }
        return data;
    }

    /** The distance in metres between two points (haversine). */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
