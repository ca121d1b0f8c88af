/*
 * Unlike Google's, these endpoints need no API key and know only the data file's places.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for Google's Maps web services on maps.googleapis.com (HTTP and HTTPS), answered from
 * the data file's places: the geocoder (/maps/api/geocode/json: address= gives the places whose
 * name and address hold each word of the text, latlng= the nearest place) and place autocomplete
 * (/maps/api/place/autocomplete/json: input= gives the places with a word that starts with it,
 * nearest to location= first). Statuses and result fields as Google's JSON has them.
 */
public class GoogleMapsEndpoints implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = LocalServer.decodeForm(exchange.getRequestURI().getRawQuery());
            if (path.equals("/maps/api/geocode/json")) {
                geocode(exchange, query);
            } else if (path.equals("/maps/api/place/autocomplete/json")) {
                autocomplete(exchange, query);
            } else {
                LocalServer.reply(exchange, 404, "");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void geocode(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
        JSONArray results = new JSONArray();
        if (query.get("address") != null) {
            for (JSONObject place : matching(query.get("address"))) {
                results.put(geocodeResult(place));
            }
        } else if (query.get("latlng") != null) {
            String[] latLng = query.get("latlng").split(",");
            // Reverse geocoding gives exactly one result, the nearest place however far away,
            // where Google returns several results from street address up to country.
            results.put(geocodeResult(nearest(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]), 1).get(0)));
        } else {
            LocalServer.reply(exchange, 400, new JSONObject().put("status", "INVALID_REQUEST").put("results", results).toString());
            return;
        }
        LocalServer.reply(exchange, 200, new JSONObject().put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS")
                .put("results", results).toString());
    }

    private static void autocomplete(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
        String input = query.get("input");
        if (input == null) {
            LocalServer.reply(exchange, 400, new JSONObject().put("status", "INVALID_REQUEST").put("predictions", new JSONArray()).toString());
            return;
        }
        // Google treats location only as a bias; here it fixes the order, and a missing one means
        // 0,0.
        String[] location = query.getOrDefault("location", "0,0").split(",");
        JSONArray predictions = new JSONArray();
        for (JSONObject place : nearest(Double.parseDouble(location[0]), Double.parseDouble(location[1]), Integer.MAX_VALUE)) {
            if ((" " + label(place).toLowerCase(Locale.ROOT).replace(",", " ")).contains(" " + input.toLowerCase(Locale.ROOT))) {
                JSONArray terms = new JSONArray();
                int offset = 0;
                for (String term : label(place).split(", ")) {
                    terms.put(new JSONObject().put("value", term).put("offset", offset));
                    offset += term.length() + 2;
                }
                // Predictions carry only description and terms, without Google's place_id,
                // matched_substrings or structured_formatting, and every match is returned rather
                // than Google's five at most.
                predictions.put(new JSONObject().put("description", label(place)).put("terms", terms));
            }
        }
        LocalServer.reply(exchange, 200, new JSONObject().put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS")
                .put("predictions", predictions).toString());
    }

    /** A place as its name and address, e.g. "Van Abbemuseum, Bilderdijklaan 10, 5611 NH Eindhoven". */
    static String label(JSONObject place) throws JSONException {
        String name = place.getString("name");
        String address = place.getString("address");
        return address.startsWith(name + ",") ? address : name + ", " + address;
    }

    /** The places whose name and address hold each word of the text (ignoring case and commas). */
    static List<JSONObject> matching(String text) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray places = LocalData.get().getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            boolean holds = !text.trim().isEmpty();
            for (String word : text.toLowerCase(Locale.ROOT).split("[\\s,]+")) {
                holds &= label(place).toLowerCase(Locale.ROOT).contains(word);
            }
            if (holds) {
                found.add(place);
            }
        }
        return found;
    }

    /** At most count places, nearest to the point first. */
    static List<JSONObject> nearest(double lat, double lon, int count) throws JSONException {
        List<JSONObject> sorted = new ArrayList<>();
        JSONArray places = LocalData.get().getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            sorted.add(places.getJSONObject(i));
        }
        sorted.sort((a, b) -> Double.compare(
                LocalData.distance(lat, lon, a.optDouble("lat"), a.optDouble("lon")),
                LocalData.distance(lat, lon, b.optDouble("lat"), b.optDouble("lon"))));
        return sorted.subList(0, Math.min(count, sorted.size()));
    }

    /** One geocoder result: the place (an establishment when its name is not its street), postcode and city. */
    private static JSONObject geocodeResult(JSONObject place) throws JSONException {
        String[] parts = place.getString("address").split(", ");
        String street = parts[0];
        JSONArray components = new JSONArray();
        if (!place.getString("name").equals(street)) {
            components.put(component(place.getString("name"), "establishment"));
        }
        String number = street.replaceFirst("^.*?\\s+(\\d+\\w*)$", "$1");
        if (!number.equals(street)) {
            components.put(component(street.substring(0, street.length() - number.length()).trim(), "route"));
            components.put(component(number, "street_number"));
        } else {
            components.put(component(street, "route"));
        }
        String postcodeAndCity = parts.length > 1 ? parts[parts.length - 1] : "";
        if (postcodeAndCity.matches("\\d{4} [A-Z]{2} .+")) {
            components.put(component(postcodeAndCity.substring(0, 7), "postal_code"));
        }
        components.put(component(place.getString("city"), "locality"));
        components.put(new JSONObject().put("long_name", "Nederland").put("short_name", "NL")
                .put("types", new JSONArray().put("country")));
        // Results lack Google's place_id, and the country is always Nederland whatever the data
        // says.
        return new JSONObject()
                .put("formatted_address", place.getString("address") + ", Nederland")
                .put("address_components", components)
                .put("geometry", new JSONObject().put("location", new JSONObject()
                        .put("lat", place.getDouble("lat")).put("lng", place.getDouble("lon"))))
                .put("types", new JSONArray().put(place.getString("name").equals(street) ? "street_address" : "establishment"));
    }

    private static JSONObject component(String name, String type) throws JSONException {
        return new JSONObject().put("long_name", name).put("short_name", name).put("types", new JSONArray().put(type));
    }
}
