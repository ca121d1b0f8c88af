/*
 * Fetches place autocomplete predictions for a text query from the Places web service, biased
 * towards a point and a radius, and turns each prediction into a TravelLocation. The constructor
 * builds the whole request URL, so the query and position are fixed for each instance. search, run
 * on the LocationSearch thread, sends the request and reads the "predictions" array.
 */
package nl.selvoto.travelkit.search;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormsync.rest.HttpWrapper;
import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.PlacePrediction;
import nl.selvoto.travelkit.model.TravelLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlacesSearch extends LocationSearch {

    /**
     * Placeholders in order: URL-encoded query, latitude, longitude and radius; the language and
     * country component are fixed in the template.
     */
    public final String urlTemplate = "https://maps.googleapis.com/maps/api/place/autocomplete/json?input=%s&language=nl&sensor=true&key=YOUR_API_KEY&components=country:nl&location=%f,%f&radius=%d";
    public final int radius = 15000;
    protected String url;

    private String query;

    public GooglePlacesSearch(double latitude, double longitude, String query) {
        this.query = query;

        double lat = latitude;
        double lng = longitude;
        // A local copy lets one API key widen the radius without changing the field's default of
        // 15000.
        int radius = this.radius;

        // For the two listed API keys the caller's position is ignored and a fixed centre is used,
        // and the second key also widens the radius to 75000; any other key keeps the given
        // position and 15000.
        if (TravelKitApplication.getApiKey().equals("20120703-GVB")) {
            lat = 52.3702157;
            lng = 4.895167900000001;
        } else if (TravelKitApplication.getApiKey().equals("20120917-GBB")) {
            lat = 51.4826537;
            lng = 5.2321687;
            radius = 75000;
        }

        try {
            // Locale.US makes %f write a dot as the decimal separator, which the URL needs even
            // where the device locale would write a comma.
            url = String.format(
                    Locale.US,
                    urlTemplate,
                    URLEncoder.encode(this.query,"UTF-8"),
                    lat,
                    lng,
                    radius
            );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    protected List<TravelLocation> search() {
        Calendar startTime = Calendar.getInstance();

        List<TravelLocation> results = new ArrayList<>();

        // An empty query skips the network and returns an empty list.
        if (query.length() > 0) {
            HttpGet request = new HttpGet(url);
            HttpWrapper wrapper = new HttpWrapper(request, null, null);

            try {
                wrapper.execute();

                JSONObject json = new JSONObject(wrapper.getResultBody());
                JSONArray jsonResults = json.getJSONArray("predictions");

                for (int i = 0; i < jsonResults.length(); i++) {
                    JSONObject jsonResult = jsonResults.getJSONObject(i);

                    PlacePrediction result = new PlacePrediction(jsonResult);

                    TravelLocation location = TravelkitConfig.getInstance().fromLocatable(result);

                    // Drops predictions whose display title and subtitle are both empty.
                    if (location.getDisplayTitle().length() + location.getSubtitle().length() > 0) {
                        results.add(location);
                    }
                }
            } catch (SocketTimeoutException e) {
                // Network, API and malformed-response failures are only logged, so the predictions
                // collected so far are returned, possibly none.
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Logs the elapsed milliseconds for the whole search, request included.
        Logger.debug(GooglePlacesSearch.class.getSimpleName(), "time: " + (Calendar.getInstance().getTimeInMillis() - startTime.getTimeInMillis()));

        return results;
    }
}
