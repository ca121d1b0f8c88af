package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the travel feed's POI search (http://api.example, PoiSync): a POST to / with the
 * products header pois-multiple-locations and a JSON body of the map's visible area (west, east,
 * north, south), its centre (latitude, longitude) and the checked category ids (categoryIds, all
 * when absent). Answers the data file's POIs in that area and those categories, nearest to the
 * centre first, each with its category's id.
 */
public class PoiEndpoints implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject body = new JSONObject(LocalServer.readBody(exchange));
            if (!body.has("west") || !body.has("east") || !body.has("north") || !body.has("south")) {
                TravelFeedEndpoints.error(exchange, "1003", "west, east, north and south are required");
                return;
            }
            Map<String, Long> categoryIds = new HashMap<>();
            JSONArray categories = LocalData.get().getJSONArray("poiCategories");
            for (int i = 0; i < categories.length(); i++) {
                categoryIds.put(categories.getJSONObject(i).getString("alias"), categories.getJSONObject(i).getLong("id"));
            }
            JSONArray checked = body.optJSONArray("categoryIds");
            List<Long> shown = new ArrayList<>(categoryIds.values());
            if (checked != null) {
                shown.clear();
                for (int i = 0; i < checked.length(); i++) {
                    shown.add(checked.getLong(i));
                }
            }
            double lat = body.optDouble("latitude", 0), lon = body.optDouble("longitude", 0);
            List<JSONObject> found = new ArrayList<>();
            JSONArray pois = LocalData.get().getJSONArray("pois");
            for (int i = 0; i < pois.length(); i++) {
                JSONObject poi = pois.getJSONObject(i);
                long categoryId = categoryIds.get(poi.getString("category"));
                boolean inArea = poi.getDouble("lat") <= body.getDouble("north") && poi.getDouble("lat") >= body.getDouble("south")
                        && poi.getDouble("lon") >= body.getDouble("west") && poi.getDouble("lon") <= body.getDouble("east");
                if (inArea && shown.contains(categoryId)) {
                    found.add(new JSONObject().put("id", poi.getLong("id")).put("title", poi.getString("title"))
                            .put("formattedAddress", poi.getString("formattedAddress")).put("latitude", poi.getDouble("lat"))
                            .put("longitude", poi.getDouble("lon")).put("categoryId", categoryId));
                }
            }
            found.sort((a, b) -> Double.compare(
                    LocalData.distance(lat, lon, a.optDouble("latitude"), a.optDouble("longitude")),
                    LocalData.distance(lat, lon, b.optDouble("latitude"), b.optDouble("longitude"))));
            LocalServer.reply(exchange, 200, new JSONObject().put("pois", new JSONArray(found)).toString());
        } catch (JSONException e) {
            TravelFeedEndpoints.error(exchange, "1003", "not a POI request: " + e.getMessage());
        }
    }
}
