package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The local server that stands in for part 001's servers, which no machine here reaches. The app
 * keeps its host names and paths; 001_nl/hosts points them at this machine, where this server
 * listens on port 80 (HTTP) and 443 (HTTPS, with the self-signed certificate of the keystore
 * -Dlocalserver.keystore, password -Dlocalserver.keystorePassword) of the address
 * -Dlocalserver.address (127.0.0.1). Each request goes to the route of its Host header with the
 * longest matching path prefix. Started once per test JVM (AppServerListener in 001_nl's tests).
 */
public class AppServer implements HttpHandler {

    private static final Map<String, TreeMap<String, HttpHandler>> ROUTES = new ConcurrentHashMap<>();
    private static AppServer running;

    private final HttpServer http;
    private final HttpsServer https;

    /** The app's hosts and paths, each with the handler that answers it. */
    static void routes() {
        TravelFeedEndpoints feed = new TravelFeedEndpoints();
        route("api.example", "/", feed);
        route("api.example", "/images/", new ImageEndpoints());
        feed.on("getPoiCategories", new PoiCategoryEndpoints());
        feed.on("", new PlannerEndpoints());
        route("maps.googleapis.com", "/maps/api/directions/", new DirectionsEndpoints());
        GreenEndpoints green = new GreenEndpoints();
        feed.on("green_stops", green);
        feed.on("green_walks", green);
        feed.on("green_walk_green_stops", green);
        feed.on("pois-multiple-locations", new PoiEndpoints());
        GoAboutEndpoints goAbout = new GoAboutEndpoints();
        route("api.goabout.com", "/", goAbout);
        route("api.goabout.com", "/geocoder", new GoAboutGeocoderEndpoints(goAbout));
        route("api.goabout.com", "/geodecoder", new GoAboutGeocoderEndpoints(goAbout));
        route("maps.googleapis.com", "/maps/api/", new GoogleMapsEndpoints());
        route("push.example", "/users", new PushEndpoints());
        route("haltes.ovapi.nl", "/stops", new OvApiStopsEndpoints());
        route("v0.ovapi.nl", "/stopareacode", new OvApiPassesEndpoints());
        route("dr.omroepbrabant.nl", "/v300/frontpage.json", new NewsEndpoints());
        route("dr.omroepbrabant.nl", "/images/", new ImageEndpoints());
        route("users-api.example", "/users/", new UsersApiEndpoints());
        route("www.campaign.example", "/", new CampaignEndpoints());
        route("feed.example", "/buzzcredits", new BuzzCreditEndpoints());
        route("lookup.transit.example", "/api/v1/", new LookupEndpoints());
        route("transit-api.example", "/", new TransitApiEndpoints());
        route("api.travel.example", "/users/", new SubscriptionEndpoints());
        route("accounts.transit.example", "/users/", new AccountsEndpoints());
    }

    public static void route(String host, String pathPrefix, HttpHandler handler) {
        ROUTES.computeIfAbsent(host, h -> new TreeMap<>()).put(pathPrefix, handler);
    }

    /** Starts the server, once per JVM. */
    public static synchronized AppServer startOnce() throws Exception {
        if (running == null) {
            routes();
            running = new AppServer();
        }
        return running;
    }

    private AppServer() throws Exception {
        InetAddress address = InetAddress.getByName(System.getProperty("localserver.address", "127.0.0.1"));
        http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", this);
        https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this);
        http.start();
        https.start();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("localserver.keystorePassword", "localserver").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("localserver.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            TreeMap<String, HttpHandler> routes = ROUTES.get(host);
            Map.Entry<String, HttpHandler> route = null;
            if (routes != null) {
                for (Map.Entry<String, HttpHandler> entry : routes.entrySet()) {
                    if (path.startsWith(entry.getKey()) && (route == null || entry.getKey().length() > route.getKey().length())) {
                        route = entry;
                    }
                }
            }
            if (route == null) {
                LocalServer.reply(exchange, 404, "no route for " + host + path);
            } else {
                route.getValue().handle(exchange);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            LocalServer.reply(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws Exception {
        startOnce();
        System.out.println("Local server for the app's hosts on port 80 and 443 of "
                + System.getProperty("localserver.address", "127.0.0.1"));
    }
}
