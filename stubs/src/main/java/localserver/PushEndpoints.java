/*
 * Keeps users in memory only, by device token, and config ids by name. Both draw on one counter
 * from 1000, so a first user gets id 1001 and config 1002.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the push server's users (POST http://push.example/users, {"user":{"device_token",
 * "notification_config_name"}}): a new user id and notification config id for each device token,
 * the same user again for a token it has seen.
 */
public class PushEndpoints implements HttpHandler {

    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final Map<String, Long> configs = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                LocalServer.reply(exchange, 405, "");
                return;
            }
            JSONObject request = new JSONObject(LocalServer.readBody(exchange)).getJSONObject("user");
            String token = request.getString("device_token");
            String config = request.optString("notification_config_name", "");
            JSONObject user = users.computeIfAbsent(token, t -> {
                try {
                    return new JSONObject().put("id", ids.incrementAndGet()).put("device_token", t)
                            .put("notification_config_id", configs.computeIfAbsent(config, c -> ids.incrementAndGet()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            });
            LocalServer.reply(exchange, 200, new JSONObject().put("user", user).toString());
        } catch (JSONException e) {
            LocalServer.reply(exchange, 422, "{\"error\":\"" + e.getMessage() + "\"}");
        }
    }
}
