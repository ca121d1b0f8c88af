package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for GoAbout's geocoder (https://api.goabout.com/geocoder?query=&count=: the places of
 * the data file whose name or address holds the text) and geodecoder (/geodecoder?latitude=
 * &longitude=&count=: the nearest places), as HAL locations under _embedded. Both want a Bearer
 * token that GoAboutEndpoints handed out, else 401.
 */
public class GoAboutGeocoderEndpoints implements HttpHandler {

    private final GoAboutEndpoints goAbout;

    public GoAboutGeocoderEndpoints(GoAboutEndpoints goAbout) {
        this.goAbout = goAbout;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer ") || !goAbout.knows(authorization.substring(7))) {
                LocalServer.reply(exchange, 401, new JSONObject().put("error", "invalid_token").toString());
                return;
            }
            Map<String, String> query = LocalServer.decodeForm(exchange.getRequestURI().getRawQuery());
            int count = Integer.parseInt(query.getOrDefault("count", "10"));
            List<JSONObject> places;
            if (exchange.getRequestURI().getPath().equals("/geocoder") && query.get("query") != null) {
                places = GoogleMapsEndpoints.matching(query.get("query"));
            } else if (exchange.getRequestURI().getPath().equals("/geodecoder") && query.get("latitude") != null && query.get("longitude") != null) {
                places = GoogleMapsEndpoints.nearest(Double.parseDouble(query.get("latitude")), Double.parseDouble(query.get("longitude")), count);
            } else {
                LocalServer.reply(exchange, 400, new JSONObject().put("error", "invalid_request").toString());
                return;
            }
            JSONArray locations = new JSONArray();
            for (JSONObject place : places.subList(0, Math.min(count, places.size()))) {
                // its own link: the geodecoder at the place itself
                String self = GoAboutEndpoints.BASE + "/geodecoder?count=1&latitude=" + place.getDouble("lat")
                        + "&longitude=" + place.getDouble("lon");
                locations.put(new JSONObject()
                        .put("label", GoogleMapsEndpoints.label(place))
                        .put("coordinates", new JSONObject().put("latitude", place.getDouble("lat")).put("longitude", place.getDouble("lon")))
                        .put("_links", new JSONObject().put("self", new JSONObject().put("href", self))));
            }
            LocalServer.reply(exchange, 200, new JSONObject().put("_embedded",
                    new JSONObject().put(GoAboutEndpoints.REL + "location", locations)).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
