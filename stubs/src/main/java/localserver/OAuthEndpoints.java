/*
 * Holds the consumers given to its constructor and keeps the tokens it issues in memory. A client
 * calls request_token, then authorize, then access_token, in that order. The package methods let
 * other handlers holding this same instance check consumer-signed or access-signed requests and
 * issue access tokens.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * An OAuth 1.0a provider (HMAC-SHA1) under /oauth/: request_token issues a request token to a
 * known consumer, authorize approves it in place of the user's login and gives the verifier
 * (redirected to the callback, or in the body for "oob"), access_token trades it for an access
 * token. Every token request and every upload must carry a valid signature.
 */
public class OAuthEndpoints implements HttpHandler {

    private static class Token {
        final String key = UUID.randomUUID().toString();
        final String secret = UUID.randomUUID().toString();
        final String consumerKey;
        final String callback;
        String verifier = null;

        Token(String consumerKey, String callback) {
            this.consumerKey = consumerKey;
            this.callback = callback;
        }
    }

    private final Map<String, String> consumers = new HashMap<>();
    private final Map<String, Token> requestTokens = new ConcurrentHashMap<>();
    private final Map<String, Token> accessTokens = new ConcurrentHashMap<>();

    /** consumers: "key:secret" pairs, comma separated. */
    public OAuthEndpoints(String consumers) {
        for (String pair : consumers.split(",")) {
            int colon = pair.indexOf(':');
            if (colon > 0) {
                this.consumers.put(pair.substring(0, colon).trim(), pair.substring(colon + 1).trim());
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/oauth/request_token")) {
            Map<String, String> parameters = verify(exchange, null);
            if (parameters == null) {
                LocalServer.reply(exchange, 401, "invalid consumer or signature");
                return;
            }
            // OAuth 1.0a requires oauth_callback on this request, but this stub treats a missing
            // one as oob instead of refusing it.
            Token token = new Token(parameters.get("oauth_consumer_key"), parameters.getOrDefault("oauth_callback", "oob"));
            requestTokens.put(token.key, token);
            LocalServer.reply(exchange, 200, "oauth_token=" + encode(token.key) + "&oauth_token_secret="
                    + encode(token.secret) + "&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/authorize")) {
            Token token = requestTokens.get(LocalServer.decodeForm(exchange.getRequestURI().getRawQuery())
                    .getOrDefault("oauth_token", ""));
            if (token == null) {
                LocalServer.reply(exchange, 401, "unknown request token");
                return;
            }
            token.verifier = UUID.randomUUID().toString();
            String answer = "oauth_token=" + encode(token.key) + "&oauth_verifier=" + encode(token.verifier);
            if (token.callback.equals("oob")) {
                LocalServer.reply(exchange, 200, answer);
            } else {
                exchange.getResponseHeaders().set("Location", token.callback + (token.callback.contains("?") ? "&" : "?") + answer);
                LocalServer.reply(exchange, 302, "");
            }
        } else if (path.equals("/oauth/access_token")) {
            Map<String, String> parameters = verify(exchange, requestTokens);
            Token request = parameters == null ? null : requestTokens.get(parameters.get("oauth_token"));
            if (request == null || request.verifier == null || !request.verifier.equals(parameters.get("oauth_verifier"))) {
                LocalServer.reply(exchange, 401, "invalid request token, verifier or signature");
                return;
            }
            requestTokens.remove(request.key);
            String[] token = issueAccessToken(request.consumerKey);
            LocalServer.reply(exchange, 200, "oauth_token=" + encode(token[0]) + "&oauth_token_secret=" + encode(token[1]));
        } else {
            LocalServer.reply(exchange, 404, "");
        }
    }

    /** The parameters of a request signed by a consumer without a token, or null. */
    Map<String, String> verifyConsumer(HttpExchange exchange) throws IOException {
        return verify(exchange, null);
    }

    /** Gives the consumer a new access token: its key and secret. */
    String[] issueAccessToken(String consumerKey) {
        Token token = new Token(consumerKey, null);
        accessTokens.put(token.key, token);
        return new String[] { token.key, token.secret };
    }

    /** The parameters of a request signed with an access token, or null. */
    Map<String, String> verifyAccess(HttpExchange exchange) throws IOException {
        return verify(exchange, accessTokens);
    }

    /**
     * Checks the HMAC-SHA1 signature of the Authorization header over the method, the URL and the
     * OAuth and query parameters. With tokens, the request must carry one of them, of the same
     * consumer. Returns the parameters, or null when the check fails.
     */
    private Map<String, String> verify(HttpExchange exchange, Map<String, Token> tokens) throws IOException {
        // Only the query and Authorization parameters are signed here; a form-encoded body, which
        // OAuth 1.0a puts in the signature base, is left out.
        Map<String, String> parameters = LocalServer.decodeForm(exchange.getRequestURI().getRawQuery());
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("OAuth ")) {
            return null;
        }
        for (String part : header.substring(6).split(",")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2) {
                parameters.put(decode(pair[0]), decode(pair[1].replace("\"", "")));
            }
        }
        String consumerSecret = consumers.get(parameters.get("oauth_consumer_key"));
        Token token = tokens == null ? null : tokens.get(parameters.getOrDefault("oauth_token", ""));
        // Unlike an OAuth 1.0a provider, this stub does not check oauth_signature_method,
        // oauth_timestamp or the reuse of oauth_nonce, and it always computes HMAC-SHA1.
        if (consumerSecret == null || (tokens != null && (token == null || !token.consumerKey.equals(parameters.get("oauth_consumer_key"))))) {
            return null;
        }

        Map<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            if (!parameter.getKey().equals("oauth_signature") && !parameter.getKey().equals("realm")) {
                sorted.put(encode(parameter.getKey()), encode(parameter.getValue()));
            }
        }
        StringBuilder normalized = new StringBuilder();
        for (Map.Entry<String, String> parameter : sorted.entrySet()) {
            normalized.append(normalized.length() == 0 ? "" : "&").append(parameter.getKey()).append('=').append(parameter.getValue());
        }
        String host = exchange.getRequestHeaders().getFirst("Host").toLowerCase();
        String url = "http://" + (host.endsWith(":80") ? host.substring(0, host.length() - 3) : host) + exchange.getRequestURI().getRawPath();
        String base = exchange.getRequestMethod() + "&" + encode(url) + "&" + encode(normalized.toString());
        String key = encode(consumerSecret) + "&" + encode(token == null ? "" : token.secret);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String signature = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
            return signature.equals(parameters.get("oauth_signature")) ? parameters : null;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** RFC 3986 percent-encoding, as OAuth signs with. */
    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
