/*
 * Account sync for the current user, built on AuthenticatedSync. shouldRetry answers true for
 * every response, and the request JSON is built from the last mutation's stored request values.
 */
package nl.selvoto.travelkit.sync2;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.ServerRecord;

public class UserSync extends AuthenticatedSync {
    private static String TAG = UserSync.class.getSimpleName();

    public UserSync(Context context, MutationAggregation mutationAggregation) {
        super(context, mutationAggregation);
    }

    @Override
    public boolean shouldRetry(ServerRecord serverRecord, MutationAggregation aggregation, String responsePageSource, int httpResultCode) {
        return true;
    }

    @Override
    protected JSONObject prepareJson(MutationAggregation mutations, JSONObject requestValues) {
        JSONObject values;
        try {
            // The requestValues argument is ignored: the JSON is parsed again from the last
            // mutation, and a parse failure makes the method return null.
            values = new JSONObject(mutations.getLastMutation().getRequestValues());
        } catch (JSONException e) {
            e.printStackTrace();
            values = null;
        }
        return values;
    }
}
