package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part 002's upload under /upload/&lt;kind&gt; (locations, trips, power, sensingevents, logs, or any
 * other kind), for requests signed with an access token; the same store serves the data the
 * library reads under /data/&lt;kind&gt;. POST stores the JSON object or array it is sent, giving
 * each object without an "id" the next id of its kind (one with an id replaces the stored object
 * of that id), and answers with the array it took; GET answers with the stored objects of the
 * kind whose values equal the query's.
 */
public class UploadEndpoints implements HttpHandler {

    private final OAuthEndpoints oauth;
    private final Map<String, JSONArray> stored = new ConcurrentHashMap<>();

    public UploadEndpoints(OAuthEndpoints oauth) {
        this.oauth = oauth;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = LocalServer.readBody(exchange);
        Map<String, String> parameters = oauth.verifyAccess(exchange);
        if (parameters == null) {
            LocalServer.reply(exchange, 401, "invalid access token or signature");
            return;
        }
        JSONArray items = items(exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length()));
        try {
            JSONArray answer = new JSONArray();
            synchronized (items) {
                if (exchange.getRequestMethod().equals("POST")) {
                    answer = body.trim().startsWith("[") ? new JSONArray(body) : new JSONArray().put(new JSONObject(body));
                    for (int i = 0; i < answer.length(); i++) {
                        store(items, answer.getJSONObject(i));
                    }
                } else {
                    for (int i = 0; i < items.length(); i++) {
                        if (matches(items.getJSONObject(i), LocalServer.decodeForm(exchange.getRequestURI().getRawQuery()))) {
                            answer.put(items.getJSONObject(i));
                        }
                    }
                }
            }
            LocalServer.reply(exchange, 200, answer.toString());
        } catch (JSONException e) {
            LocalServer.reply(exchange, 400, e.getMessage());
        }
    }

    /** The stored objects of the kind. */
    JSONArray items(String kind) {
        return stored.computeIfAbsent(kind, name -> new JSONArray());
    }

    /** Stores the object, with the next id of its kind when it has none. */
    static void store(JSONArray items, JSONObject item) throws JSONException {
        int index = indexOf(items, item.opt("id"));
        if (!item.has("id")) {
            item.put("id", items.length() + 1);
        }
        items.put(index, item);
    }

    /** The index of the stored object with the id, or the end when there is none. */
    private static int indexOf(JSONArray items, Object id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (id != null && String.valueOf(id).equals(items.getJSONObject(i).optString("id"))) {
                return i;
            }
        }
        return items.length();
    }

    private static boolean matches(JSONObject item, Map<String, String> query) {
        for (Map.Entry<String, String> value : query.entrySet()) {
            if (!value.getValue().equals(item.optString(value.getKey(), null))) {
                return false;
            }
        }
        return true;
    }
}
