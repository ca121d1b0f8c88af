package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for GoAbout's API (https://api.goabout.com): the HAL links document on /, whose hrefs
 * point at this same host; OAuth 2's authorization page (/oauth/authorize, which approves at once
 * and redirects to the client's redirect_uri with a code) and token endpoint (/oauth/token, its
 * values in the query or the body; grants client_credentials, checked against the data file's goAboutClients, and authorization_code). A
 * Bearer token that the server did not hand out is refused with 401.
 */
public class GoAboutEndpoints implements HttpHandler {

    static final String BASE = "https://api.goabout.com";
    static final String REL = "http://rels.goabout.com/";

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, String> codes = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (path.equals("/oauth/token")) {
                token(exchange);
            } else if (path.equals("/oauth/authorize")) {
                authorize(exchange);
            } else if (authorization != null && !(authorization.startsWith("Bearer ") && knows(authorization.substring(7)))) {
                LocalServer.reply(exchange, 401, new JSONObject().put("error", "invalid_token").toString());
            } else if (path.equals("/")) {
                LocalServer.reply(exchange, 200, links().toString());
            } else {
                LocalServer.reply(exchange, 404, "");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Whether the server handed out this access token. */
    public boolean knows(String token) {
        return tokens.contains(token);
    }

    private static JSONObject links() throws JSONException {
        JSONObject links = new JSONObject()
                .put("self", href(BASE + "/"))
                .put(REL + "oauth2-authorize", href(BASE + "/oauth/authorize"))
                .put(REL + "oauth2-token", href(BASE + "/oauth/token"))
                .put(REL + "geocoder", href(BASE + "/geocoder{?query}"))
                .put(REL + "geodecoder", href(BASE + "/geodecoder{?latitude,longitude}"))
                .put(REL + "plan", href(BASE + "/plan"))
                .put(REL + "feedback", href(BASE + "/feedback"))
                .put(REL + "registration", href(BASE + "/registration"))
                .put(REL + "password-reset", href(BASE + "/password-reset"))
                .put(REL + "current-location", href(BASE + "/current-location"));
        return new JSONObject().put("_links", links);
    }

    private static JSONObject href(String href) throws JSONException {
        return new JSONObject().put("href", href);
    }

    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServer.decodeForm(exchange.getRequestURI().getRawQuery());
        String redirect = query.get("redirect_uri");
        if (redirect == null || !"code".equals(query.get("response_type"))) {
            LocalServer.reply(exchange, 400, "redirect_uri and response_type=code are required");
            return;
        }
        // Approves at once with no login or consent page, and drops any state parameter, which
        // OAuth 2 says the redirect must carry back unchanged.
        String code = UUID.randomUUID().toString();
        codes.put(code, redirect);
        exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
        LocalServer.reply(exchange, 302, "");
    }

    private void token(HttpExchange exchange) throws IOException, JSONException {
        String body = LocalServer.readBody(exchange);
        // the app asks with its values in the query (a GET), a form or a JSON body
        Map<String, String> request = LocalServer.decodeForm(exchange.getRequestURI().getRawQuery());
        if (body.trim().startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                request.put(key, json.getString(key));
            }
        } else {
            request.putAll(LocalServer.decodeForm(body));
        }
        String grant = request.get("grant_type");
        boolean granted;
        if ("client_credentials".equals(grant)) {
            granted = isClient(request.get("client_id"), request.get("client_secret"));
        } else if ("authorization_code".equals(grant)) {
            // A code is only checked to exist; the redirect_uri stored with it and the client are
            // never compared, though OAuth 2 asks for both.
            granted = request.get("code") != null && codes.remove(request.get("code")) != null;
        } else {
            granted = false;
        }
        if (!granted) {
            // OAuth 2 answers a failed client authentication with invalid_client (401); here every
            // refusal, wrong client secrets included, is a 400 invalid_grant.
            LocalServer.reply(exchange, 400, new JSONObject().put("error", "invalid_grant").toString());
            return;
        }
        String token = UUID.randomUUID().toString();
        // Tokens stay valid for the life of the server, whatever expires_in says.
        tokens.add(token);
        LocalServer.reply(exchange, 200, new JSONObject().put("access_token", token).put("token_type", "bearer")
                .put("expires_in", 3600).toString());
    }

    private static boolean isClient(String id, String secret) throws JSONException {
        JSONArray clients = LocalData.get().getJSONArray("goAboutClients");
        for (int i = 0; i < clients.length(); i++) {
            JSONObject client = clients.getJSONObject(i);
            if (client.getString("id").equals(id) && client.getString("secret").equals(secret)) {
                return true;
            }
        }
        return false;
    }
}
