/*
 * Looks up addresses for user-typed text with the Google geocoding web service, limited to the
 * Netherlands and answered in Dutch, and turns the usable results into TravelLocations. The
 * constructor normalizes the query, adds the city when one is given and builds the request URL
 * once. search() then fetches that URL, walks the "results" array, filters and converts each
 * entry, and removes duplicates. Network and JSON errors are printed and return whatever was
 * collected before the failure; a reply that looks like HTML or XML returns null.
 */
package nl.selvoto.travelkit.search;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormsync.rest.HttpWrapper;

import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.model.geo.GoogleAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocodeSearch extends LocationSearch {

    public static final String TAG = GeocodeSearch.class.getSimpleName();


    /**
     * May be null; when null, only the normalized query is sent.
     */
    private final String city;
    private String normalizedQuery;
    /**
     * Built once in the constructor; search() reuses it unchanged.
     */
    public String url;

    public GeocodeSearch(String query, String city) {
        this.normalizedQuery = normalizeQuery(query);
        this.city = city;

        try {
            // Example: query "amsterdam cs" with city "Utrecht" becomes "Station amsterdam,
            // Utrecht", encoded as "Station+amsterdam%2C+Utrecht". With a null city or an empty
            // normalized query, only the normalized query is encoded.
            this.url = String.format("http://maps.googleapis.com/maps/api/geocode/json?address=%s&sensor=true&components=country:NL&language=nl",
                    URLEncoder.encode(this.city != null && normalizedQuery.length() > 0 ? normalizedQuery + ", " + this.city : normalizedQuery, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    // Drops every "cs" word and, if there was one, puts "Station " in front
    public static String normalizeQuery(String query) {
        String[] querySplit = query.split(" ");
        String firstPart = "";

        // Example: "Utrecht CS" gives "Station Utrecht". Several "cs" words still add a single
        // prefix, and an empty query ends as the empty string after trim.
        for (int i = 0; i < querySplit.length; i++) {
            if (querySplit[i].equalsIgnoreCase("cs")) {
                querySplit[i] = null;
                firstPart = "Station ";
            }
        }

        for (int i = 0; i < querySplit.length; i++) {
            if (querySplit[i] != null) {
                firstPart += querySplit[i] + " ";
            }
        }


        return firstPart.trim();
    }

    /**
     * Works in place and keeps the first of each group of entries whose title and subtitle are
     * both equal. After a removal, j is stepped back so that the element shifted into slot j is
     * also compared. The list passed in must be modifiable, because the same list is returned.
     */
    public static List<TravelLocation> removeDuplicates(List<TravelLocation> list) {
        for (int i = 0; i < list.size(); i++) {
            for (int j = i + 1; j < list.size(); j++) {
                if (list.get(i).getDisplayTitle().equals(list.get(j).getDisplayTitle()) &&
                    list.get(i).getSubtitle().equals(list.get(j).getSubtitle())) {
                    list.remove(j);
                    j--;
                }
            }
        }
        return list;
    }


    @Override
    public List<TravelLocation> search() {

        List<TravelLocation> results = new ArrayList<TravelLocation>();

        // An empty normalized query skips the request and returns an empty list.
        if (normalizedQuery.length() > 0) {

            org.apache.http.client.methods.HttpGet req = new org.apache.http.client.methods.HttpGet(url);

            HttpWrapper hwHttpWrapper = new HttpWrapper(req, null, null);

            try {
                hwHttpWrapper.execute();

                String body = hwHttpWrapper.getResultBody();

                // Leading whitespace is stripped only for this check, so a reply of "  <html>"
                // counts as non-JSON. The untrimmed body parsed below is still accepted, because
                // JSONObject skips leading whitespace.
                if (isValidJSON(hwHttpWrapper.getResultBody().replaceAll("^\\s*", ""))) {

                    JSONArray jsonResults = new JSONObject(body).getJSONArray("results");

                    List<String> addresses = new ArrayList<String>();

                    for (int i = 0; i < jsonResults.length(); i++) {

                        // creating the object that represents address details
                        JSONObject rawDetails = jsonResults.getJSONObject(i);

                        String formattedAddress = rawDetails.getString("formatted_address");

                        // An entry is taken only the first time its formatted_address appears, and
                        // only when it has more than two address_components.
                        if (!addresses.contains(formattedAddress) && rawDetails.getJSONArray("address_components").length() > 2) {
                            GoogleAddress address = new GoogleAddress(rawDetails, city);
                            // adding the result only if it's not duplicated

                            addresses.add(formattedAddress);

                            TravelLocation loc =
                                    TravelkitConfig.getInstance().fromAddressDetails(address, address.getStationPrefix(), address.getAddressType(), false);

                            // skip results without any title text
                            int addressTotalLength = loc.getDisplayTitle().length() + loc.getSubtitle().length();

                            if (addressTotalLength > 0) {
                                results.add(loc);
                            }
                        }
                    }
                } else {
                    // Logs at most the first 20 characters of the trimmed body.
                    Logger.error(TAG, "invalid Json source returned from server, seems to be HTML or XML: " +
                            hwHttpWrapper.getResultBody().replaceAll("^\\s*", "").substring(0, hwHttpWrapper.getResultBody().replaceAll("^\\s*", "").length() < 20 ? hwHttpWrapper.getResultBody().replaceAll("^\\s*", "").length() : 20));
                    // Returns null rather than a list on this path, so callers must handle null.
                    return null;
                }

            } catch (SocketTimeoutException e1) {
                e1.printStackTrace();
            } catch (org.apache.http.client.ClientProtocolException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A second pass on title and subtitle catches entries whose formatted addresses differed
        // but whose displayed text is the same.
        results = removeDuplicates(results);

        return results;
    }

    /**
     * Treats any body that does not start with '<' as JSON, which rejects HTML and XML pages.
     */
    private boolean isValidJSON(String body) {
        return !body.startsWith("<");
    }
}
