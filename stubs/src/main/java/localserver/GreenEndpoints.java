package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The travel feed's green stops and walks (http://api.example/green_stops, /green_walks and
 * /green_walk_green_stops): the data file's greenStops and greenWalks, and the links between them
 * that each walk's list of stops gives, numbered along the walks in their order. Each list comes
 * under the key that the app's model names (greenStops, greenWalks, greenWalkGreenStops).
 */
public class GreenEndpoints implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String kind = exchange.getRequestURI().getPath().replaceFirst("^/", "").split("/")[0];
            JSONArray walks = LocalData.get().getJSONArray("greenWalks");
            JSONArray answer = new JSONArray();
            String key;
            if (kind.equals("green_stops")) {
                key = "greenStops";
                answer = LocalData.get().getJSONArray("greenStops");
            } else if (kind.equals("green_walks")) {
                key = "greenWalks";
                for (int i = 0; i < walks.length(); i++) {
                    JSONObject walk = new JSONObject();
                    for (Iterator<String> it = walks.getJSONObject(i).keys(); it.hasNext();) {
                        String name = it.next();
                        if (!name.equals("stops")) {
                            walk.put(name, walks.getJSONObject(i).get(name));
                        }
                    }
                    answer.put(walk);
                }
            } else {
                key = "greenWalkGreenStops";
                for (int i = 0; i < walks.length(); i++) {
                    JSONArray stops = walks.getJSONObject(i).getJSONArray("stops");
                    for (int p = 0; p < stops.length(); p++) {
                        answer.put(new JSONObject().put("id", answer.length() + 1)
                                .put("green_walk_id", walks.getJSONObject(i).getLong("id"))
                                .put("green_stop_id", stops.getLong(p)));
                    }
                }
            }
            LocalServer.reply(exchange, 200, new JSONObject().put(key, answer).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
