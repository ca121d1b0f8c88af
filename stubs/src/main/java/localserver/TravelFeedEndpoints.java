package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the travel feed (http://api.example, TravelFeedSource): a request goes to the
 * handler of its accountAction header, else of its first path segment (timetable, trips, ...),
 * else of the POI product of its products header (pois-multiple-locations, the POI search on /),
 * else of "" (the planner request on /). A request that none takes, or that comes without the
 * feed's accountId and appId headers, gets the feed's error object.
 */
public class TravelFeedEndpoints implements HttpHandler {

    private final Map<String, HttpHandler> handlers = new ConcurrentHashMap<>();

    public void on(String key, HttpHandler handler) {
        handlers.put(key, handler);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestHeaders().getFirst("accountAction");
        String key = action != null ? action : exchange.getRequestURI().getPath().replaceFirst("^/", "").split("/")[0];
        if (key.isEmpty() && "pois-multiple-locations".equals(exchange.getRequestHeaders().getFirst("products"))) {
            key = "pois-multiple-locations";
        }
        HttpHandler handler = handlers.get(key);
        if (exchange.getRequestHeaders().getFirst("accountId") == null || exchange.getRequestHeaders().getFirst("appId") == null) {
            error(exchange, "1002", "accountId and appId are required");
        } else if (handler == null) {
            error(exchange, "1001", "unknown request: " + key);
        } else {
            handler.handle(exchange);
        }
    }

    /** The feed's error object, {"error":{"code":..,"message":..}}. */
    static void error(HttpExchange exchange, String code, String message) throws IOException {
        error(exchange, 200, code, message);
    }

    static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        try {
            LocalServer.reply(exchange, status, new JSONObject().put("error",
                    new JSONObject().put("code", code).put("message", message)).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
