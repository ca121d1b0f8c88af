/*
 * Fetches the timetable of one journey pattern at one stop from the lookup API. The path is built
 * from the first mutation's stopId and detoursId. The response is tagged with lineId and stopId
 * taken from the last mutation and wrapped in an array for extractObjects. shouldRetry answers
 * true only for 2xx codes.
 */
package nl.selvoto.travelkit.sync2;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.http.client.methods.HttpRequestBase;

import me.nortavel.ormprovider.loader.ProviderClient;
import me.nortavel.ormsync.json.JsonSyncException;
import me.nortavel.ormsync.exception.SyncException;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.ServerRecord;
import me.nortavel.ormsync.rest.BaseSyncHandler;

public class StopScheduleSync extends BaseSyncHandler {
    public StopScheduleSync(Context context, MutationAggregation mutationAggregation) {
        super(context, mutationAggregation);
    }

    @Override
    protected ServerRecord getUserRecord(MutationAggregation aggregation) {
        return null;
    }

    @Override
    protected String getBaseUrl(MutationAggregation mutations) {
        // Ends in a slash because the path below is appended without a leading one.
        return "http://lookup.transit.example/api/v1/";
    }

    @Override
    protected String getPrimaryUrl(MutationAggregation mutations) {
        StringBuilder builder = new StringBuilder();
        // batch type 1 is a GET batch
        if (mutations.getBatchType() == 1) {
            builder.append(getBaseUrl(mutations));
			/* build url like:
			 * 			 stops/207568/journey_patterns/11600004400019992/schedule
			 */
            builder.append("stops/");
            try {
                JSONObject requestValues = new JSONObject(mutations.getFirstMutation().getRequestValues());
                // stopId is read as a long and detoursId as text. A missing key raises
                // JSONException, which is reported against the last mutation's entity class.
                builder.append(requestValues.getLong("stopId"));
                builder.append("/journey_patterns/");
                builder.append(requestValues.getString("detoursId"));
                builder.append("/schedule");
            } catch (JSONException ex) {
                throw new JsonSyncException(mutations.getLastMutation().getEntityClass(), "read request values from a GET Mutation", ex);
            }
        }
        return builder.toString();
    }

    @Override
    protected void addHeaders(MutationAggregation mutations, HttpRequestBase request) {
        // super.addHeaders is not called, so only these four headers are set here.
        request.setHeader("Accept", "application/json");
        request.setHeader("Accept-Language", "nl;q=1, en;q=0.9, fr;q=0.8, de;q=0.7, zh-Hans;q=0.6, zh-Hant;q=0.5");
        request.setHeader("Accept-Encoding", "gzip, deflate");
        request.setHeader("Host", "lookup.transit.example");
    }

    @Override
    public boolean shouldRetry(ServerRecord serverRecord, MutationAggregation aggregation, String responsePageSource, int httpResultCode) {
        // True for 200 to 299, for example 204; false for 404 or 500.
        return httpResultCode >= 200 && httpResultCode < 300;
    }

    @Override
    protected List<JSONObject> buildPayloads(ProviderClient pc, MutationAggregation mutations, JSONObject result) throws SyncException {
        JSONObject jTimes = new JSONObject();
        JSONArray array = new JSONArray();
        List<JSONObject> jsonList;
        try {
            JSONObject remove = new JSONObject(mutations.getLastMutation().getRequestValues());
            // accumulate adds the key, but if the response already has a lineId or stopId, that
            // value becomes a JSON array holding both.
            result.accumulate("lineId", remove.getLong("lineId"));
            result.accumulate("stopId", remove.getLong("stopId"));
            // The response goes in slot 0 of an array stored under "array" in a new wrapper
            // object, and that wrapper is what extractObjects receives.
            array.put(0, result);
            jTimes.put("array", array);
            jsonList = extractObjects(jTimes, mutations);
        } catch (JSONException e) {
            e.printStackTrace();
            // If the request values lack lineId or stopId, the raw response is extracted instead.
            // It may already carry the lineId added before the failure.
            jsonList = extractObjects(result, mutations);
        }
        return jsonList;

    }
}
