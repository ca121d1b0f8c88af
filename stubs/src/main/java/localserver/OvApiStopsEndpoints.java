/*
 * Answers only from the local data file: stops sorted by straight distance to near when given, cut
 * to limit (100 when absent); any unreadable query or record gets 400 with the exception's text.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the stops server of OVapi (GET http://haltes.ovapi.nl/stops?near=lat,lon&limit=n,
 * OvApiStopsSync): the data file's stops, nearest to the point first, at most limit of them, as a
 * table of Columns and Rows. Without near, all stops in the file's order.
 */
public class OvApiStopsEndpoints implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = LocalServer.decodeForm(exchange.getRequestURI().getRawQuery());
            List<JSONObject> stops = new ArrayList<>();
            JSONArray all = LocalData.get().getJSONArray("stops");
            for (int i = 0; i < all.length(); i++) {
                stops.add(all.getJSONObject(i));
            }
            if (query.containsKey("near")) {
                String[] near = query.get("near").split(",");
                double lat = Double.parseDouble(near[0]);
                double lon = Double.parseDouble(near[1]);
                stops.sort(Comparator.comparingDouble(s -> LocalData.distance(lat, lon, s.optDouble("lat"), s.optDouble("lon"))));
            }
            int limit = Integer.parseInt(query.getOrDefault("limit", "100"));
            JSONArray rows = new JSONArray();
            for (JSONObject stop : stops.subList(0, Math.min(limit, stops.size()))) {
                rows.put(new JSONArray().put(stop.getString("area")).put(stop.getString("name")).put(stop.getString("town"))
                        .put(stop.getString("town") + ", " + stop.getString("name")).put(stop.getDouble("lat")).put(stop.getDouble("lon")));
            }
            JSONArray columns = new JSONArray().put("StopAreaCode").put("Name").put("TimingPointTown").put("TimingPointName")
                    .put("Latitude").put("Longitude");
            LocalServer.reply(exchange, 200, new JSONObject().put("Columns", columns).put("Rows", rows).toString());
        } catch (JSONException | RuntimeException e) {
            LocalServer.reply(exchange, 400, String.valueOf(e));
        }
    }
}
