/*
 * Geocodes free text through the GoAbout API. The geocoder link, without its template parts, is
 * given count=10 and the URL-encoded query. It is fetched with a fresh HttpClient carrying the
 * base class's auth headers, and each embedded location is parsed and marked type 11. A null or
 * empty query, or a link that cannot be resolved, gives an empty list. A reply that cannot be read
 * or parsed becomes an empty JSON object; its missing "_embedded" then raises the caught
 * JSONException, so the result is also an empty list.
 */
package nl.selvoto.travelkit.search;

import org.apache.http.HttpResponse;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.model.geo.GoAboutLinks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoAboutTextSearch extends GoAboutSearchBase {

    private final String query;

    private String searchUrl;

    public GoAboutTextSearch(Context context, String query) {
        super(context);

        this.query = query;

        // As in the nearby search, a failed resolve here is retried on each search() call.
        resolveUrl();
        accessToken = loadAccessToken();
    }

    // Takes the geocoder link without its URI template parts
    private boolean resolveUrl() {
        if (searchUrl == null) {
            GoAboutLinks links = loadLinks();
            if (links != null) {
                if (links.getGeocoder() != null) {
                    // Each {...} template group is removed, leaving the bare geocoder path.
                    searchUrl = links.getGeocoder().replaceAll("\\{.+?\\}", "");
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
    protected List<TravelLocation> search() {
        List<TravelLocation> results = new ArrayList<>();

        if (query != null && !query.equals("") && resolveUrl()) {
            try {
                JSONObject rawDetails = fetchJson();

                if (rawDetails == null) {
                    return new ArrayList<>();
                }

                // There is no check for "_embedded" here, so a reply without it throws, and the
                // catch below returns the results parsed so far.
                JSONArray jsonResults = rawDetails.getJSONObject("_embedded").getJSONArray("http://rels.goabout.com/location");
                for (int i = 0; i < jsonResults.length(); i++) {
                    TravelLocation travelLocation = parseLocation(jsonResults.getJSONObject(i));
                    travelLocation.setType(11);
                    results.add(travelLocation);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return results;
    }

    /**
     * Sends the GET synchronously and reads the whole body line by line, joining lines with the
     * platform line separator. On an IOException the response stays the empty string. The
     * connection manager is shut down in every case, so each client handles only this one request.
     */
    private JSONObject fetchJson() {

        org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
        // Android's own SSLSocketFactory takes the place of the library's, so https is registered
        // as in HttpWrapper
        client.getConnectionManager().getSchemeRegistry().register(new org.apache.http.conn.scheme.Scheme("https", org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory(), 443));

        org.apache.http.client.methods.HttpGet req;
        try {
            // Example: the query "den haag" is sent as "den+haag".
            req = new org.apache.http.client.methods.HttpGet(searchUrl + "?count=10&query=" + URLEncoder.encode(query, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            throw new NullPointerException(e1.toString());
        }

        addAuthHeaders(req);

        String response = "";

        BufferedReader buffer = null;

        try {

            HttpResponse res = client.execute(req);

            buffer = new BufferedReader(
                    new InputStreamReader(res.getEntity().getContent(), "UTF-8"));

            StringBuilder sb = new StringBuilder("");

            String line = "";
            String NL = System.getProperty("line.separator");
            while ((line = buffer.readLine()) != null) {
                sb.append(line).append(NL);
            }
            buffer.close();
            response = sb.toString();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            client.getConnectionManager().shutdown();
        }

        JSONObject result = null;
        try {
            // Parsing an empty or non-JSON response throws, and an empty JSONObject is returned
            // instead.
            result = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            result = new JSONObject();
        }

        return result;
    }

}
