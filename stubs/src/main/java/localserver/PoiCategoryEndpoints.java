package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The travel feed's POI categories (accountAction getPoiCategories): the data file's categories in
 * their sort order, each with the icon name for the screen type the app asks for.
 */
public class PoiCategoryEndpoints implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String screenType = exchange.getRequestHeaders().getFirst("screenType");
            JSONArray source = LocalData.get().getJSONArray("poiCategories");
            JSONObject[] sorted = new JSONObject[source.length()];
            for (int i = 0; i < sorted.length; i++) {
                sorted[i] = new JSONObject(source.getJSONObject(i).toString());
                // the icon's image on this server, in the size of the screen type the app asks for
                sorted[i].put("icon", "http://api.example/images/" + sorted[i].getString("icon")
                        + (screenType != null ? "_" + screenType : "") + ".png");
                // the map pin's image (a file field of the app's category, like the icon)
                sorted[i].put("annotation", "http://api.example/images/" + sorted[i].getString("annotation") + "_annotation.png");
            }
            java.util.Arrays.sort(sorted, (a, b) -> Integer.compare(a.optInt("sortIndex"), b.optInt("sortIndex")));
            LocalServer.reply(exchange, 200, new JSONObject().put("poiCategories", new JSONArray(java.util.Arrays.asList(sorted))).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
