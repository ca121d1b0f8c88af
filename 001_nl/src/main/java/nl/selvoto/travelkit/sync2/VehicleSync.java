/*
 * Sync handler for vehicles from the lookup API. Each JSON object gets a top-level id, lat and
 * lng, copied from vehicle_number and the nested location. The user record comes from the last
 * mutation's user id, falls back to the app's current user, and is cached in the user field.
 */
package nl.selvoto.travelkit.sync2;

import android.content.Context;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.ServerRecord;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleSync extends BaseSyncHandler {
    private User user;

    @Override
    protected ServerRecord getUserRecord(MutationAggregation aggregation) {
        return getUser(aggregation);
    }

    public VehicleSync( Context context, MutationAggregation mutationAggregation) {
        super(context, mutationAggregation);
    }

    @Override
    protected JSONObject normalizeObject(JSONObject jObject, MutationAggregation curUserMutations) {
        try {
            // The steps run in order and stop at the first failure. A missing location keeps the
            // new id but adds no lat or lng, and the object is returned either way.
            jObject.put("id", jObject.getLong("vehicle_number"));
            jObject.put("lat", jObject.getJSONObject("location").getDouble("lat"));
            jObject.put("lng", jObject.getJSONObject("location").getDouble("lng"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObject;
    }

    protected User getUser(MutationAggregation aggregation) {
        if (user == null) {
            // The field is refilled only while it is still null, so a found user is reused on
            // later calls.
            user = new EntityLoader<>(getContext(), User.class).findById(aggregation.getLastMutation().getUserId());
        }

        if(user == null) {
            // Falls back to the current app user when no User row matches the mutation's user id.
            user = TravelKitApplication.getCurrentUser(getContext());
        }
        return user;
    }

    @Override
    protected String getBaseUrl(MutationAggregation mutations) {
        // This base URL has no trailing slash.
        return "http://lookup.transit.example/api/v1";
    }

    @Override
    public boolean shouldRetry(ServerRecord serverRecord, MutationAggregation aggregation, String responsePageSource, int httpResultCode) {
        // True only for status codes 200 to 299.
        return httpResultCode >= 200 && httpResultCode < 300;
    }
}
