package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the transit accounts server (https://accounts.transit.example/users/<id>/, the
 * app's AuthenticatedSync): GET .../disruptions answers the disruptions whose code is that of one
 * of the user's subscriptions at the travel API (SubscriptionEndpoints); a run puts a disruption
 * there by POST ({"code", "title", "description", ...}). The app's Token header (sha1 of
 * "user-timestamp-key") is needed; a wrong one gets 401.
 */
public class AccountsEndpoints implements HttpHandler {

    private static final Pattern PATH = Pattern.compile("/users/(\\d+)/disruptions/?");
    private final List<JSONObject> disruptions = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                JSONObject disruption = new JSONObject(LocalServer.readBody(exchange));
                disruption.put("id", 900 + disruptions.size());
                disruptions.add(disruption);
                LocalServer.reply(exchange, 201, disruption.toString());
                return;
            }
            Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
            if (!path.matches()) {
                LocalServer.reply(exchange, 404, "[]");
            } else if (!SubscriptionEndpoints.authorized(exchange, path.group(1), "YOUR_API_KEY")) {
                LocalServer.reply(exchange, 401, "[]");
            } else {
                Map<Long, JSONObject> subscriptions = SubscriptionEndpoints.SUBSCRIPTIONS.get(path.group(1));
                JSONArray answer = new JSONArray();
                for (JSONObject disruption : disruptions) {
                    for (JSONObject subscription : subscriptions == null ? List.<JSONObject>of() : subscriptions.values()) {
                        if (subscription.getString("code").equals(disruption.getString("code"))) {
                            answer.put(disruption);
                        }
                    }
                }
                LocalServer.reply(exchange, 200, answer.toString());
            }
        } catch (JSONException e) {
            LocalServer.reply(exchange, 422, "{\"error\":\"" + e.getMessage() + "\"}");
        }
    }
}
