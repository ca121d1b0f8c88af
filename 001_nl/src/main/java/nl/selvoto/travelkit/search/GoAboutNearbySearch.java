/*
 * Reverse-geocodes one coordinate through the GoAbout API. The reverse-geocoder link comes from
 * the newest stored GoAboutLinks row, without its template parts, and is queried with count=1 plus
 * the latitude and longitude, carrying the base class's auth headers. Each embedded location is
 * parsed by parseLocation and marked type 3. A missing link, a non-JSON body or a 404 gives an
 * empty list; network and JSON errors are printed and return what was parsed so far.
 */
package nl.selvoto.travelkit.search;

import android.content.Context;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormsync.rest.HttpWrapper;

import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.model.geo.GoAboutLinks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoAboutNearbySearch extends GoAboutSearchBase {

    private final double latitude;
    private final double longitude;
    private final boolean exactMatch;

    /**
     * Null until resolveUrl finds a link; once set, it is cached for this instance.
     */
    private String searchUrl;

    public GoAboutNearbySearch(Context context, double latitude, double longitude, boolean exactMatch) {
        super(context);

        this.latitude = latitude;
        this.longitude = longitude;
        this.exactMatch = exactMatch;

        // The URL is resolved eagerly, and search() tries again when no link was stored yet.
        resolveUrl();
        accessToken = loadAccessToken();
    }

    // Takes the reverse geocoder link without its URI template parts
    private boolean resolveUrl() {
        if (searchUrl == null) {
            GoAboutLinks links = loadLinks();
            if (links != null) {
                if (links.getGeodecoder() != null) {
                    // The lazy pattern removes each {...} group separately, so a link ending in
                    // "{?latitude,longitude}" becomes the bare path, and search() appends its own
                    // query string to it.
                    searchUrl = links.getGeodecoder().replaceAll("\\{.+?\\}", "");
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public List<TravelLocation> search() {

        if (resolveUrl()) {
            // The coordinates are joined in as Java's default double text, for example 52.09
            // becomes "52.09".
            org.apache.http.client.methods.HttpGet httpRequest = new org.apache.http.client.methods.HttpGet(searchUrl + "?count=1&latitude=" + latitude + "&longitude=" + longitude);

            addAuthHeaders(httpRequest);

            HttpWrapper httpWrapper = new HttpWrapper(httpRequest, null, null);

            List<TravelLocation> travelLocations = new ArrayList<>();

            try {
                httpWrapper.execute();

                String body = httpWrapper.getResultBody();

                if (isValidJSON(body)) {
                    JSONObject rawDetails = new JSONObject(body);

                    // A 404 yields no results, but its body has already been parsed above, so a
                    // 404 with a body that is neither JSON nor starting with '<' ends in the
                    // caught JSONException.
                    if (httpWrapper.getResultCode() != 404) {
                        // A reply without "_embedded" means there are no matches and leaves the
                        // list empty.
                        if (rawDetails.has("_embedded")) {
                            JSONArray jsonResults = rawDetails.getJSONObject("_embedded").getJSONArray("http://rels.goabout.com/location");
                            for (int i = 0; i < jsonResults.length(); i++) {
                                TravelLocation travelLocation = parseLocation(jsonResults.getJSONObject(i));
                                travelLocation.setType(3);

                                travelLocations.add(travelLocation);
                            }
                        }
                    }
                } else {
                    // Logs at most the first 40 characters of the body.
                    Logger.error(GoAboutNearbySearch.class.getSimpleName(), "invalid Json source returned from server, seems to be HTML or XML: " +
                            body.substring(0, body.length() < 40 ? body.length() : 40));
                    return new ArrayList<>();
                }
            } catch (SocketTimeoutException e1) {
                e1.printStackTrace();
            } catch (org.apache.http.client.ClientProtocolException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            return travelLocations;
        }

        return new ArrayList<>();
    }

    private boolean isValidJSON(String body) {
        return !body.startsWith("<");
    }
}
