package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The local server that stands in for the servers the code calls, which no machine here reaches.
 * It listens on 127.0.0.1, on the port of the setting -Dlocalserver.port (0, the default, takes a
 * free port), and hands each request to the handler registered for its path prefix. It serves
 * part 002's OAuth 1.0a provider under /oauth/, its upload under /upload/ and /data/, and the
 * library's statistics, awards and accounts.
 */
public class LocalServer {

    private final HttpServer server;

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.getInteger("localserver.port", 0)), 0);
    }

    /**
     * A server with part 002's endpoints; its consumers are "key:secret" pairs, comma separated
     * (the setting -Dlocalserver.consumers when run on its own).
     */
    public static LocalServer withEndpoints(String consumers) throws IOException {
        LocalServer server = new LocalServer();
        OAuthEndpoints oauth = new OAuthEndpoints(consumers);
        server.register("/oauth/", oauth);
        UploadEndpoints store = new UploadEndpoints(oauth);
        server.register("/upload/", store);
        server.register("/data/", store);
        LibraryEndpoints library = new LibraryEndpoints(oauth, store);
        server.register("/statistics/", library);
        server.register("/awards/", library);
        server.register("/account/", library);
        return server;
    }

    public void register(String pathPrefix, HttpHandler handler) {
        server.createContext(pathPrefix, handler);
    }

    public LocalServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The server's address, http://127.0.0.1:port. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        return body.toString(StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The decoded parameters of a query or form string. */
    static Map<String, String> decodeForm(String form) throws UnsupportedEncodingException {
        Map<String, String> parameters = new HashMap<>();
        if (form != null) {
            for (String pair : form.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    parameters.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return parameters;
    }

    public static void main(String[] args) throws IOException {
        LocalServer server = withEndpoints(System.getProperty("localserver.consumers", "")).start();
        System.out.println("Local server at " + server.getUrl());
    }
}
