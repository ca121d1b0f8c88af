/*
 * Registers and removes a user's push subscriptions for a line through an authorized JSON API,
 * sending requests on a Volley queue. Creation posts the serialized subscription, and its reply
 * goes to SubscriptionResponseListener, which records the server id. Deletion needs that server id
 * to build its URL. buildSubscriptionJson defines the body shape that creation sends.
 */
package nl.selvoto.travelkit.planner;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;

import nl.selvoto.travelkit.model.Line;
import nl.selvoto.travelkit.model.PushSubscription;
import nl.selvoto.travelkit.model.User;
import nl.selvoto.travelkit.request.AuthorizedJsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionHelper {

	public static final String PREF_KEY_DELETED_ALL_SUBSCRIPTIONS = SubscriptionHelper.class.getName()+".PREF_KEY_DELETED_ALL_SUBSCRIPTIONS";
	public static final String PREF_KEY_DELETED_ALL_SUBSCRIPTIONS_ALT = SubscriptionHelper.class.getName()+".PREF_KEY_DELETED_ALL_SUBSCRIPTIONS";
	
	/**
	 * On a JSON error this method only logs: no request is queued and errorListener is not called.
	 * The user id is formatted with %d, so it must be an integral type.
	 */
	public static void createSubscription(Context context, User user, RequestQueue requestQueue, Line line, Response.ErrorListener errorListener) {
		JSONObject jsonBody = new JSONObject();
		try {
			PushSubscription subscription = new PushSubscription(line);
			jsonBody.put("subscription", buildSubscriptionJson(subscription));
			AuthorizedJsonRequest request = new AuthorizedJsonRequest(
					context,
					1, // POST
					String.format("https://api.travel.example/users/%d/", user.getUserId())+"subscriptions", 
					buildSubscriptionJson(subscription),
					new SubscriptionResponseListener(context, subscription),
					errorListener);
			requestQueue.add(request);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	

    public static void deleteSubscription(Context context, User user, RequestQueue requestQueue, 
    		PushSubscription subscription, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
		
    	// A null subscription or a zero subscription id skips the network call and calls
    	// responseListener synchronously with null, so callers handle both outcomes in the same
    	// callback.
    	if (subscription != null && subscription.getSubscriptionId() != 0) {
			AuthorizedJsonRequest request = new AuthorizedJsonRequest(
					context,
					3, // DELETE
					String.format("https://api.travel.example/users/%d/", user.getUserId())+"subscriptions/"+subscription.getSubscriptionId(), 
					null,
					responseListener,
					errorListener);
			requestQueue.add(request);
    	}
    	else {
    		responseListener.onResponse(null);
    	}
	}
	
	/**
	 * Wraps the fields in an outer object under the key subscription, as in
	 * {"subscription":{"code":…,"mon":…}}. The day flags map to three-letter keys, mon through
	 * sun.
	 */
	public static JSONObject buildSubscriptionJson(PushSubscription subscription) throws JSONException {
		JSONObject o = new JSONObject();
		JSONObject s = new JSONObject();
		s.put("code", subscription.getCode());
		s.put("asset_type", subscription.getAssetType());
		s.put("notify_start", subscription.getNotifyStart());
		s.put("notify_end", subscription.getNotifyEnd());
		s.put("enabled", subscription.getEnabled());
		s.put("mon", subscription.getMonday());
		s.put("tue", subscription.getTuesday());
		s.put("wed", subscription.getWednesday());
		s.put("thu", subscription.getThursday());
		s.put("fri", subscription.getFriday());
		s.put("sat", subscription.getSaturday());
		s.put("sun", subscription.getSunday());
		o.put("subscription", s);
		return o;
	}

}
