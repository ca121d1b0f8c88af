/*
 * Volley success callback for the delete request sent by StopLineDetailListUnsubscribeTask; it
 * ignores the response body and only writes a debug log line.
 */
package nl.selvoto.travelkit.ui.fragment;

import com.android.volley.Response;

import me.nortavel.ormprovider.logging.Logger;

import org.json.JSONObject;

class SubscriptionDeleteSuccessListener
		implements Response.Listener<JSONObject> {

	final StopLineDetailListUnsubscribeTask task;

	SubscriptionDeleteSuccessListener(StopLineDetailListUnsubscribeTask task) {
		this.task = task;
	}

	@Override
	public void onResponse(JSONObject response) {
		Logger.debug(new Object[] { "subscription deleted successfully." });
	}
}
