/*
 * Handles the server reply to a subscription creation. It copies the server-assigned id into the
 * local subscription, stores the subscription locally and then triggers a disruption sync.
 */
package nl.selvoto.travelkit.planner;

import android.content.Context;

import com.android.volley.Response;

import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.travelkit.model.PushSubscription;

import org.json.JSONException;
import org.json.JSONObject;

final class SubscriptionResponseListener implements Response.Listener<JSONObject> {
	final Context context;
	final PushSubscription subscription;
	
	SubscriptionResponseListener(Context context, PushSubscription subscription) {
		this.context = context;
		this.subscription = subscription;
	}
	
	@Override
	public void onResponse(JSONObject response) {
		try {
			EntityLoader<PushSubscription> loader = new EntityLoader<PushSubscription>(context, PushSubscription.class);
			JSONObject s = response.getJSONObject("subscription");
			subscription.setSubscriptionId(s.getLong("id"));
			// Upserts by local id: it updates if a row already exists and inserts otherwise. A
			// missing subscription or id key ends in the catch, so nothing is saved and no sync
			// runs.
			if (loader.findById(subscription.getId()) != null) {
				loader.update(subscription);
			}
			else {
				loader.insert(subscription);
			}
			DisruptionSync.syncDisruptions(context);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
