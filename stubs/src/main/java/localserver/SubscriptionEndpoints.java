package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the travel API's disruption subscriptions (https://api.travel.example/users/<id>/subscriptions,
 * SubscriptionHelper): a POST of {"subscription":{code, ...}} stores it and answers it with its new
 * id (201); DELETE .../subscriptions/<id> removes it and answers it (200; 404 when the user has none of that id).
 * Each request needs the app's Token header (sha1 of "user-timestamp-secret", the header's user the
 * path's); a wrong one gets 401.
 */
public class SubscriptionEndpoints implements HttpHandler {

    private static final Pattern PATH = Pattern.compile("/users/(\\d+)/subscriptions(?:/(\\d+))?/?");
    private static final Pattern TOKEN = Pattern.compile("Token token=\"(\\w+)\", timestamp=\"(\\d+)\", user=\"(\\d+)\"");

    /** The subscriptions of each user by their id, which the accounts server reads too. */
    static final Map<String, Map<Long, JSONObject>> SUBSCRIPTIONS = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(300);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
        if (!path.matches()) {
            LocalServer.reply(exchange, 404, "{}");
            return;
        }
        if (!authorized(exchange, path.group(1), "YOUR_API_SECRET")) {
            LocalServer.reply(exchange, 401, "{\"error\":\"invalid token\"}");
            return;
        }
        Map<Long, JSONObject> subscriptions = SUBSCRIPTIONS.computeIfAbsent(path.group(1), u -> new ConcurrentHashMap<>());
        try {
            if ("POST".equals(exchange.getRequestMethod()) && path.group(2) == null) {
                JSONObject subscription = new JSONObject(LocalServer.readBody(exchange)).getJSONObject("subscription");
                subscription.put("id", ids.incrementAndGet());
                subscriptions.put(subscription.getLong("id"), subscription);
                LocalServer.reply(exchange, 201, new JSONObject().put("subscription", subscription).toString());
            } else if ("DELETE".equals(exchange.getRequestMethod()) && path.group(2) != null) {
                JSONObject removed = subscriptions.remove(Long.parseLong(path.group(2)));
                LocalServer.reply(exchange, removed != null ? 200 : 404, removed != null
                        ? new JSONObject().put("subscription", removed).toString() : "{\"error\":\"no such subscription\"}");
            } else {
                LocalServer.reply(exchange, 405, "{}");
            }
        } catch (JSONException e) {
            LocalServer.reply(exchange, 422, "{\"error\":\"" + e.getMessage() + "\"}");
        }
    }

    /** The app's Token header for the user of the path, signed with the secret. */
    static boolean authorized(HttpExchange exchange, String user, String secret) throws IOException {
        Matcher token = TOKEN.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
        if (!token.matches() || !token.group(3).equals(user)) {
            return false;
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest((user + "-" + token.group(2) + "-" + secret).getBytes(StandardCharsets.ISO_8859_1))) {
                hex.append(String.format("%02x", b));
            }
            return token.group(1).equals(hex.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
