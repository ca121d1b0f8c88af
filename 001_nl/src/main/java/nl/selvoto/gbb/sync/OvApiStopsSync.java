/*
 * Queries the OV API stops service and turns the JSON reply into rows through
 * StopSync.parseStopRows. The query string is built from every key and value in the first
 * mutation's request values. The user is looked up once from the last mutation and cached, and
 * failures are never retried.
 */
package nl.selvoto.gbb.sync;

import org.apache.http.client.methods.HttpRequestBase;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.ProviderClient;
import me.nortavel.ormsync.exception.SyncException;
import me.nortavel.ormsync.json.JsonSyncException;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.ServerRecord;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.gbb.feed.StopSync;
import nl.selvoto.travelkit.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class OvApiStopsSync extends BaseSyncHandler {

    private User user;

    public OvApiStopsSync(Context context, MutationAggregation mutationAggregation) {
        super(context, mutationAggregation);
    }

    @Override
    protected ServerRecord getUserRecord(MutationAggregation mutationAggregation) {
        if (user == null) {
            EntityLoader<User> userNL = new EntityLoader<User>(getContext(), User.class);
            user = userNL.find(mutationAggregation.getLastMutation().getUserId());
        }
        return user;
    }

    @Override
    protected String getBaseUrl(MutationAggregation mutationAggregation) {
        return "http://haltes.ovapi.nl";
    }

    @Override
    protected String getPrimaryUrl(MutationAggregation mutationAggregation) {
        StringBuilder sb = new StringBuilder();
        sb.append(getBaseUrl(mutationAggregation));
        sb.append("/stops");
        // There is no length check here: "{}" yields a URL ending in a bare "?", while null yields
        // plain /stops.
        if (mutationAggregation.getFirstMutation().getRequestValues() != null) {

            sb.append("?");

            try {
                JSONObject jsonObject = new JSONObject(mutationAggregation.getFirstMutation().getRequestValues());
                Iterator<String> it = jsonObject.keys();
                // Each pair is form-encoded and joined with "&" only while more keys follow. For
                // example, {"lat":"51.69","lon":"5.30"} gives /stops?lat=51.69&lon=5.30.
                while (it.hasNext()) {
                    String key = it.next();
                    // Keys and values keep URLEncoder's "+" for spaces, which query strings
                    // accept.
                    String encodedKey = URLEncoder.encode(key, "utf-8");
                    String value = URLEncoder.encode(jsonObject.getString(key), "utf-8");
                    sb.append(encodedKey).append("=").append(value);
                    if (it.hasNext()) {
                        sb.append("&");
                    }
                }
            } catch (JSONException e) {
                // Request values that cannot be parsed become a JsonSyncException carrying the
                // first mutation's id.
                throw new JsonSyncException(mutationAggregation.getFirstMutation().getId(), "read request values from a GET Mutation", e);
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        return sb.toString();
    }

    @Override
    public boolean shouldRetry(ServerRecord user, MutationAggregation mutationAggregation, String resultBody, int statusCode) {
        return false;
    }

    @Override
    protected void addHeaders(MutationAggregation mutationAggregation, HttpRequestBase request) {
        request.addHeader("Accept", "application/json");
    }

    @Override
    protected List<JSONObject> buildPayloads(ProviderClient client, MutationAggregation mutationAggregation, JSONObject jsonObject) throws SyncException {
        return StopSync.parseStopRows(client, jsonObject);
    }
}
