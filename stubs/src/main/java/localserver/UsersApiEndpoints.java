package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the push server's users API (http://users-api.example/users/<id>/notifications),
 * the notification inbox of each push user. A push run stores a notification by POST as it sends
 * the message ({"title", "content", "content_html", "image_url"}, optional "id" and "created_at");
 * a GET with the app's Token header (sha1 of "user-timestamp-secret") answers the user's stored
 * notifications, only the one of ?notificationId= when given. A wrong token gets 401.
 */
public class UsersApiEndpoints implements HttpHandler {

    /** The app's secret for this API, as its code holds it. */
    static final String SECRET = "<API_SECRET>";
    private static final Pattern PATH = Pattern.compile("/users/(\\d+)/notifications/?");
    private static final Pattern TOKEN = Pattern.compile("Token token=\"(\\w+)\", timestamp=\"(\\d+)\", user=\"(\\d+)\"");

    private final Map<String, List<JSONObject>> inboxes = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(5000);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
        if (!path.matches()) {
            LocalServer.reply(exchange, 404, "");
            return;
        }
        List<JSONObject> inbox = inboxes.computeIfAbsent(path.group(1), u -> new CopyOnWriteArrayList<>());
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                JSONObject notification = new JSONObject(LocalServer.readBody(exchange));
                if (!notification.has("id")) {
                    notification.put("id", ids.incrementAndGet());
                }
                if (!notification.has("created_at")) {
                    notification.put("created_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date()));
                }
                inbox.add(notification);
                LocalServer.reply(exchange, 201, notification.toString());
            } else if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"), path.group(1))) {
                LocalServer.reply(exchange, 401, new JSONObject().put("error", "invalid token").toString());
            } else {
                String only = LocalServer.decodeForm(exchange.getRequestURI().getRawQuery()).get("notificationId");
                JSONArray answer = new JSONArray();
                for (JSONObject notification : inbox) {
                    if (only == null || only.equals(notification.optString("id"))) {
                        answer.put(notification);
                    }
                }
                LocalServer.reply(exchange, 200, answer.toString());
            }
        } catch (JSONException e) {
            LocalServer.reply(exchange, 422, "{\"error\":\"" + e.getMessage() + "\"}");
        }
    }

    private static boolean authorized(String header, String user) throws IOException {
        Matcher token = TOKEN.matcher(String.valueOf(header));
        return token.matches() && token.group(3).equals(user)
                && token.group(1).equals(sha1Hex(user + "-" + token.group(2) + "-" + SECRET));
    }

    private static String sha1Hex(String text) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.ISO_8859_1))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
