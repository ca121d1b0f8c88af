/*
 * Asks the OV API for passing times at a stop area and parses the JSON reply with
 * PassingTimesParser. The stop-area path segment is built from the first mutation's request
 * values. The user is looked up once from the last mutation and cached, and failures are never
 * retried.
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
import me.nortavel.ormsync.json.JsonSyncException;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.ServerRecord;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.gbb.feed.PassingTimesParser;
import nl.selvoto.travelkit.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class OvApiStopAreaSync extends BaseSyncHandler {

    private User user;

    public OvApiStopAreaSync(Context context, MutationAggregation mutationAggregation) {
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
        return "http://v0.ovapi.nl";
    }

    @Override
    protected String getPrimaryUrl(MutationAggregation mutationAggregation) {
        StringBuilder sb = new StringBuilder();
        sb.append(getBaseUrl(mutationAggregation));
        sb.append("/stopareacode");
        // A length above 2 rules out null and two-character values such as the empty object "{}",
        // so only values with content are read.
        if ((mutationAggregation.getFirstMutation().getRequestValues() != null && mutationAggregation.getFirstMutation().getRequestValues().length() > 2)) {
            sb.append("/");
            try {
                JSONObject jsonObject = new JSONObject(mutationAggregation.getFirstMutation().getRequestValues());
                // Keys are ignored. Each value is appended with no separator, so several values
                // run together in one path segment.
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // URLEncoder uses form encoding, which writes "+" for spaces; replacing it
                    // with %20 suits a path segment. For example, {"code":"Den Bosch"} gives
                    // /stopareacode/Den%20Bosch.
                    sb.append(URLEncoder.encode(jsonObject.getString(key), "utf-8").replace("+", "%20"));
                }
            } catch (JSONException e) {
                // Malformed request values are reported as a JsonSyncException tied to the first
                // mutation's id.
                throw new JsonSyncException(mutationAggregation.getFirstMutation().getId(), "read request values from a GET Mutation", e);
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch only rethrows the
                // exception as unchecked.
                throw new RuntimeException(e);
            }
        } else {
            // no request values: ask for a stop area code that does not exist
            sb.append("asdkamldkasmldaklasmd");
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
    protected List<JSONObject> buildPayloads(ProviderClient client, MutationAggregation mutationAggregation, JSONObject jsonObject) {
        return PassingTimesParser.parsePassingTimes(jsonObject);
    }
}
