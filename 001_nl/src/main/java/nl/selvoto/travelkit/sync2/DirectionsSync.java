/*
 * Fetches walking directions from the Google Directions web API. For GET batches the request URL
 * is the fixed endpoint plus a query string: default parameters, overridden by the first
 * mutation's JSON request values. The response status is checked, and each route becomes one
 * payload after its nested fields are flattened. Existing DirectionsRoute rows are deleted before
 * the new ones are loaded, and shouldRetry answers true for every response.
 */
package nl.selvoto.travelkit.sync2;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.ProviderClient;
import me.nortavel.ormsync.json.JsonSyncException;
import me.nortavel.ormsync.exception.SyncException;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.ServerRecord;
import me.nortavel.ormsync.model.SyncedModel;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.travelkit.model.DirectionsRoute;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsSync extends BaseSyncHandler {
    /**
     * These defaults are sent with every GET query unless a request value with the same key
     * replaces them. All of them are already URL-safe, so they are added unencoded.
     */
    private static final Map<String, String> DEFAULT_PARAMS = new HashMap<>();

    static {
        DEFAULT_PARAMS.put("mode", "walking");
        DEFAULT_PARAMS.put("region", "nl");
        DEFAULT_PARAMS.put("units", "metric");
        DEFAULT_PARAMS.put("sensor", "true");
        DEFAULT_PARAMS.put("language", "nl");
    }

    public DirectionsSync(Context context, MutationAggregation mutationAggregation) {
        super(context, mutationAggregation);
    }

    @Override
    protected String getPrimaryUrl(MutationAggregation mutations) {
        StringBuilder builder = new StringBuilder();
        builder.append(getBaseUrl(mutations));
        // batch type 1 is a GET batch
        if (mutations.getBatchType() == 1) {
            // With no request values, the URL is the bare endpoint with no "?".
            if (mutations.getFirstMutation().getRequestValues() != null) {
                builder.append("?");
                try {
                    JSONObject requestValues = new JSONObject(mutations.getFirstMutation().getRequestValues());

                    // Copying the defaults first lets a request value override one. For example,
                    // {"mode":"transit","origin":"52.1,4.3"} yields mode=transit and
                    // origin=52.1%2C4.3 alongside the other four defaults.
                    Map<String, String> params = new HashMap<>(DEFAULT_PARAMS);
                    for (Iterator<String> iterator = requestValues.keys(); iterator.hasNext(); ) {
                        String key = iterator.next();
                        // Keys and values are encoded here, so the join below appends them
                        // verbatim.
                        params.put(URLEncoder.encode(key, "utf-8"), URLEncoder.encode(requestValues.getString(key), "utf-8"));
                    }

                    // HashMap order is unspecified, so the order of parameters in the URL can
                    // vary. "&" goes only between pairs, never after the last one.
                    for (Iterator<String> iterator = params.keySet().iterator(); iterator.hasNext(); ) {
                        String key = iterator.next();
                        String value = params.get(key);
                        builder.append(key);
                        builder.append("=");
                        builder.append(value);
                        if (iterator.hasNext()) {
                            builder.append("&");
                        }
                    }
                } catch (JSONException ex) {
                    // Malformed request JSON is reported against the first mutation's entity
                    // class.
                    throw new JsonSyncException(mutations.getFirstMutation().getEntityClass(), "read request values from a GET Mutation", ex);
                } catch (UnsupportedEncodingException e) {
                    // Java guarantees UTF-8 support, so this branch is not expected to run.
                    throw new RuntimeException(e);
                }
            }
        }
        return builder.toString();
    }

    @Override
    protected String getBaseUrl(MutationAggregation mutations) {
        return "https://maps.googleapis.com/maps/api/directions/json";
    }

    @Override
    protected ServerRecord getUserRecord(MutationAggregation aggregation) {
        return null;
    }

    @Override
    protected List<JSONObject> buildPayloads(ProviderClient pc,
                                             MutationAggregation mutations,
                                             JSONObject result) throws SyncException {
        try {
            List<JSONObject> jsonList = new ArrayList<>();
            String status = result.getString("status");
            // A ZERO_RESULTS reply normally carries an empty routes array and so gives no
            // payloads. Any status other than OK or ZERO_RESULTS aborts the sync, with the status
            // in the message.
            if(!status.equals("OK") && !status.equals("ZERO_RESULTS")) {
                throw new SyncException(String.format("Directions API returned status \"%s\"", status));
            }
            JSONArray routes = result.getJSONArray("routes");
            for(int i = 0; i < routes.length(); i++) {
                JSONObject jsonRoute = routes.getJSONObject(i);
                // Flattens each route's nested fields as described by the aggregation's meta
                // entity before the route is stored.
                unnestFields(jsonRoute, mutations.getMetaEntity());
                jsonList.add(jsonRoute);
            }
            return jsonList;
        } catch(JSONException e) {
            throw new SyncException(e);
        }
    }

    @Override
    protected List<SyncedModel> loadObjects(ProviderClient pc, MutationAggregation aggregation) throws SyncException {
        // This runs before super.loadObjects, so the delete on DirectionsRoute, with a null
        // selection, happens before the new routes are loaded.
        new EntityLoader<>(pc, DirectionsRoute.class).delete(null, (Object[])null);
        return super.loadObjects(pc, aggregation);
    }

    @Override
    public boolean shouldRetry(ServerRecord serverRecord, MutationAggregation aggregation, String responsePageSource, int httpResultCode) {
        // Retries regardless of the status code or the response body.
        return true;
    }
}
