package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The travel feed's POI categories (accountAction getPoiCategories): the data file's categories in
 * their sort order, their icon and map annotation as image URLs for the screen type the app asks for.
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
                // the icon's and the map annotation's images on this server, in the size of the screen type asked for
                for (String image : new String[] {"icon", "annotation"}) {
                    sorted[i].put(image, "http://api.example/images/" + sorted[i].getString(image)
                            + (screenType != null ? "_" + screenType : "") + ".png");
                }
            }
            java.util.Arrays.sort(sorted, (a, b) -> Integer.compare(a.optInt("sortIndex"), b.optInt("sortIndex")));
            LocalServer.reply(exchange, 200, new JSONObject().put("poiCategories", new JSONArray(java.util.Arrays.asList(sorted))).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
