package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the "Goed Bezig Bus" campaign's site (http://www.campaign.example/): a POST of the
 * form field newsletteremail signs the address up for the newsletter (once: an address that is
 * signed up already is answered with 409), a GET of / is the campaign page with the number of
 * sign-ups.
 */
public class CampaignEndpoints implements HttpHandler {

    private final Set<String> subscribers = ConcurrentHashMap.newKeySet();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                LocalServer.reply(exchange, 200, "<html><body><h1>Goed Bezig Bus</h1><p>" + subscribers.size()
                        + " aanmeldingen voor de nieuwsbrief</p></body></html>");
                return;
            }
            String email = LocalServer.decodeForm(LocalServer.readBody(exchange)).get("newsletteremail");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[a-zA-Z]{2,}")) {
                LocalServer.reply(exchange, 422, new JSONObject().put("error", "invalid newsletteremail").toString());
            } else if (!subscribers.add(email.toLowerCase())) {
                LocalServer.reply(exchange, 409, new JSONObject().put("error", "already subscribed").toString());
            } else {
                LocalServer.reply(exchange, 200, new JSONObject().put("newsletteremail", email).put("subscribed", true).toString());
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
