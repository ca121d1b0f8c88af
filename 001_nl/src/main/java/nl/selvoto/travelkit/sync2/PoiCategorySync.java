/*
 * Loads POI categories through the feed handling inherited from TravelFeedSource, changing only
 * the URL and headers. Each element of the response's poiCategories array becomes one payload. The
 * stored POICategory rows are deleted just before those payloads are returned.
 */
package nl.selvoto.travelkit.sync2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpRequestBase;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.ProviderClient;
import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormsync.exception.SyncException;
import me.nortavel.ormsync.model.MutationAggregation;

import nl.selvoto.travelkit.model.POICategory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiCategorySync extends TravelFeedSource {

    public PoiCategorySync(Context context, MutationAggregation mutationAggregation) {
        super(context, mutationAggregation);
    }

    @Override
    protected String getPrimaryUrl(MutationAggregation mutations) {
        return super.getPrimaryUrl(mutations).split("\\?")[0];
    }

    @Override
    protected List<JSONObject> buildPayloads(ProviderClient pc, MutationAggregation aggregation, JSONObject result) throws SyncException {
        // The raw body and status code go to the crash log, to help diagnose bad responses.
        com.crashlytics.android.Crashlytics.log("getResultBody(): " + getResultBody());
        com.crashlytics.android.Crashlytics.log("getResultCode(): " + getResultCode());
        try {
            JSONArray array;
            List<JSONObject> jsonList = new ArrayList<>();
            if (result != null) {
                array = result.getJSONArray("poiCategories");
                for (int i = 0; i < array.length(); i++) {
                    jsonList.add(array.getJSONObject(i));
                }
                Logger.log(PoiCategorySync.class.getSimpleName(), jsonList.toString());
                // Deletion comes only after the array is fully read, so a missing or malformed
                // poiCategories key leaves the old rows in place.
                new EntityLoader<>(pc, POICategory.class).delete("", new Object[0]);
                return jsonList;
            } else {
                throw new SyncException("_jSource is null");
            }
        } catch (JSONException e) {
            throw new SyncException(e);
        }
    }

    @Override
    protected void addHeaders(MutationAggregation mutations, HttpRequestBase request) {
        super.addHeaders(mutations, request);
        request.setHeader("accountAction", "getPoiCategories");
        // removeHeaders drops every header with that name added by the base class, so neither is
        // sent with this request.
        request.removeHeaders("customerId");
        request.removeHeaders("products");
        request.setHeader("screenType", "retina");
    }
}
