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
 * Stands in for the buzz credits feed (http://feed.example/buzzcredits): ?q=partners lists the
 * data file's buzzCreditPartners (without their offers); ?uuid= claims the offer with that uuid
 * and answers its code and the partner's link to redeem it. A claim keeps its code; an unknown
 * uuid is answered with 404.
 */
public class BuzzCreditEndpoints implements HttpHandler {

    private final Map<String, String> codes = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = LocalServer.decodeForm(exchange.getRequestURI().getRawQuery());
            JSONArray partners = LocalData.get().getJSONArray("buzzCreditPartners");
            if ("partners".equals(query.get("q"))) {
                JSONArray list = new JSONArray();
                for (int i = 0; i < partners.length(); i++) {
                    JSONObject partner = new JSONObject(partners.getJSONObject(i).toString());
                    partner.remove("claims");
                    list.put(partner);
                }
                LocalServer.reply(exchange, 200, list.toString());
                return;
            }
            String uuid = query.get("uuid");
            for (int i = 0; uuid != null && i < partners.length(); i++) {
                JSONObject partner = partners.getJSONObject(i);
                JSONArray claims = partner.getJSONArray("claims");
                for (int j = 0; j < claims.length(); j++) {
                    if (claims.getJSONObject(j).getString("uuid").equals(uuid)) {
                        String code = codes.computeIfAbsent(uuid, u -> partner.optString("title").replaceAll("\\W", "")
                                .toUpperCase() + "-" + (1000 + codes.size()));
                        LocalServer.reply(exchange, 200, new JSONObject().put("uuid", uuid).put("code", code)
                                .put("url", partner.getString("url") + "?code=" + code).toString());
                        return;
                    }
                }
            }
            LocalServer.reply(exchange, 404, new JSONObject().put("error", "no such claim").toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
