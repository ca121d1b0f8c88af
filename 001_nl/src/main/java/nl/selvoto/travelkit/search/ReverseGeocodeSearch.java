/*
 * Turns a coordinate into address locations. It reads a local cache of earlier geocode responses
 * first and calls the geocoding web service only when the cache has no entry near the point for
 * the given country. Each service response is stored twice: under the requested point and under
 * the returned address's own coordinates, so a later lookup of either hits the cache. With
 * currentLocationOnly, the result shrinks to one labelled location built from the first address.
 */
package nl.selvoto.travelkit.search;

import android.content.Context;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.rest.HttpWrapper;
import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.model.geo.GoogleAddress;
import nl.selvoto.travelkit.model.geo.ReverseGeocodeResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReverseGeocodeSearch extends LocationSearch {

    private static final String LOG_TAG = ReverseGeocodeSearch.class.getSimpleName();
    public String url;

    private double latitude;
    private double longitude;
    private final String country;
    /**
     * Set at construction, so both timing logs include any time that passed before search started,
     * such as the task's delay.
     */
    private final Calendar startTime;
    private Context context;
    private boolean currentLocationOnly;

    public ReverseGeocodeSearch(
            Context context, double latitude, double longitude, final String country, boolean currentLocationOnly
    ) {
        this.country = country;
        this.context = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.currentLocationOnly = currentLocationOnly;

        // String concatenation formats the doubles with Double.toString, which always writes a
        // dot, so the URL does not depend on the device locale.
        url = String.format(
                "http://maps.googleapis.com/maps/api/geocode/json?latlng=%s,%s&sensor=true",
                "" + latitude,
                "" + longitude
        );
        startTime = Calendar.getInstance();
    }

    @Override
    public List<TravelLocation> search() {

        Logger.debug(ReverseGeocodeSearch.class.getSimpleName(), "mid-time: " + (Calendar.getInstance().getTimeInMillis() - startTime.getTimeInMillis()));

        List<TravelLocation> results = new ArrayList<>();

        final EntityLoader<ReverseGeocodeResult> loader = new EntityLoader<>(context, ReverseGeocodeResult.class);
        // A cache hit is any stored result with the same country within EPSILON of the point on
        // both axes, which makes a square box, not a circle.
        final List<ReverseGeocodeResult> cachedResults = loader
                .where("lat > ?", new Object[]{latitude - ReverseGeocodeResult.EPSILON})
                .and("lat < ?", latitude + ReverseGeocodeResult.EPSILON)
                .and("long > ?", longitude - ReverseGeocodeResult.EPSILON)
                .and("long < ?", longitude + ReverseGeocodeResult.EPSILON)
                .and("country = ?", country)
                .list();

        if (cachedResults.size() > 0) {
            for (ReverseGeocodeResult result : cachedResults) {
                final GoogleAddress address = result.toGoogleAddress();

                TravelkitConfig config = TravelkitConfig.getInstance();
                final TravelLocation location = config.fromAddress(address);

                boolean found = false;

                // Skips a cached entry whose converted location has exactly the same coordinates
                // as one already added; e.g. two cached rows near the point that resolve to the
                // same address yield one location.
                for (TravelLocation fromApiLocation : results) {
                    if (fromApiLocation.getLat() == location.getLat() && fromApiLocation.getLon() == location.getLon()) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    results.add(location);
                }
            }
        } else {
            final HttpGet request = new HttpGet(url);
            final HttpWrapper wrapper = new HttpWrapper(request, null, null);

            try {
                wrapper.execute();

                // Leading whitespace is stripped only for this HTML/XML check; the JSON below is
                // parsed from the full body.
                String json = wrapper.getResultBody().replaceAll("^\\s*", "");

                if (json.startsWith("<")) {
                    // Logs at most the first 40 characters, and the service adds no location.
                    Logger.error(LOG_TAG, "invalid Json source returned from server, seems to be HTML or XML: " + json.substring(0, json.length() < 40 ? json.length() : 40));
                } else {
                    // The country name is replaced in the raw text before parsing, so both the
                    // cached JSON and the returned addresses carry the replacement.
                    final JSONObject obj = new JSONObject(wrapper.getResultBody().replace("The Netherlands", "Nederland"));
                    final JSONArray jsonResults = obj.getJSONArray("results");

                    for (int i = 0; i < jsonResults.length(); i++) {
                        final JSONObject jsonResult = jsonResults.getJSONObject(i);

                        final GoogleAddress address = new GoogleAddress(jsonResult, country);

                        // Each result's cache writes happen inside their own transaction.
                        loader.getProviderClient().beginTransaction();

                        // Only the first result is also stored under the requested coordinates,
                        // and only if no entry lies within EPSILON of them; its transaction is
                        // then closed and a new one opened for the address-level save below.
                        if (i == 0) {
                            // store the original requested location
                            if (loader.where("lat > ?", new Object[]{latitude - ReverseGeocodeResult.EPSILON})
                                    .and("lat < ?", latitude + ReverseGeocodeResult.EPSILON)
                                    .and("long > ?", longitude - ReverseGeocodeResult.EPSILON)
                                    .and("long < ?", longitude + ReverseGeocodeResult.EPSILON)
                                    .and("country = ?", country)
                                    .list()
                                    .size() == 0) {
                                loader.save(new ReverseGeocodeResult(jsonResult.toString(), country, latitude, longitude));
                            }

                            loader.getProviderClient().endTransaction();
                            loader.getProviderClient().beginTransaction();
                        }

                        // cache every resulting (exact) address
                        if (loader.where("lat > ?", new Object[]{address.getLatitude() - ReverseGeocodeResult.EPSILON})
                                .and("lat < ?", address.getLatitude() + ReverseGeocodeResult.EPSILON)
                                .and("long > ?", address.getLongitude() - ReverseGeocodeResult.EPSILON)
                                .and("long < ?", address.getLongitude() + ReverseGeocodeResult.EPSILON)
                                .and("country = ?", country)
                                .list()
                                .size() == 0) {

                            loader.save(new ReverseGeocodeResult(jsonResult.toString(), country, address.getLatitude(), address.getLongitude()));
                            Logger.debug(LOG_TAG, "saved for " + address.getLatitude() + "-" + address.getLongitude() + "-" + country);
                        }

                        loader.getProviderClient().endTransaction();

                        TravelkitConfig config = TravelkitConfig.getInstance();
                        final TravelLocation location = config.fromAddress(address);

                        results.add(location);
                    }
                }

            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // When only the current location is wanted, the first result's address is rebuilt with the
        // current-location label and flag and replaces all other results; an empty result stays
        // empty.
        if (currentLocationOnly) {
            if (results.size() > 0) {
                final TravelLocation location = TravelkitConfig.getInstance().fromAddressDetails(
                        results.get(0).getAddress(),
                        "Huidige locatie: ",
                        "my_location",
                        true
                );
                results.clear();
                results.add(location);
            }
        }

        // Logs the milliseconds since construction.
        Logger.debug(ReverseGeocodeSearch.class.getSimpleName(), "time: " + (Calendar.getInstance().getTimeInMillis() - startTime.getTimeInMillis()));

        return results;
    }
}
