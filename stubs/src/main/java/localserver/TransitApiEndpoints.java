package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the transit API's disturbances (http://transit-api.example/disturbances,
 * TransitApiSync). A run stores a disturbance by POST (line_detour_id: the line's journey pattern
 * code, push_message, remark, ...); a GET with device_push_id and its check (md5 of the device id
 * between the app's salts) answers the stored disturbances, those of ?line= when given, each with
 * its line as parent_line_id. A wrong check gets 401.
 */
public class TransitApiEndpoints implements HttpHandler {

    private final List<JSONObject> store = new CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong(700);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                JSONObject disturbance = new JSONObject(LocalServer.readBody(exchange));
                disturbance.put("id", ids.incrementAndGet()).put("parent_line_id", disturbance.getLong("line_detour_id"));
                store.add(disturbance);
                LocalServer.reply(exchange, 201, disturbance.toString());
                return;
            }
            Map<String, String> query = LocalServer.decodeForm(exchange.getRequestURI().getRawQuery());
            String device = String.valueOf(query.get("device_push_id"));
            if (!md5("<CHECK_SALT_PREFIX>" + device + "<CHECK_SALT_SUFFIX>").equals(query.get("check"))) {
                LocalServer.reply(exchange, 401, "[]");
                return;
            }
            JSONArray answer = new JSONArray();
            for (JSONObject disturbance : store) {
                if (query.get("line") == null || query.get("line").equals(disturbance.getString("line_detour_id"))) {
                    answer.put(disturbance);
                }
            }
            LocalServer.reply(exchange, 200, answer.toString());
        } catch (JSONException e) {
            LocalServer.reply(exchange, 422, "{\"error\":\"" + e.getMessage() + "\"}");
        }
    }

    private static String md5(String text) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
