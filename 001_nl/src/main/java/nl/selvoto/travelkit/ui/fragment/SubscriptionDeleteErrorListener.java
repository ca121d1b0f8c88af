/*
 * Volley error callback for the delete request sent by StopLineDetailListUnsubscribeTask; a
 * failure is only logged at debug level, and the task deletes the local LineStop anyway.
 */
package nl.selvoto.travelkit.ui.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import me.nortavel.ormprovider.logging.Logger;

class SubscriptionDeleteErrorListener
		implements Response.ErrorListener {

	final StopLineDetailListUnsubscribeTask task;

	SubscriptionDeleteErrorListener(StopLineDetailListUnsubscribeTask task) {
		this.task = task;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.debug(new Object[] { "subscription delete failed." });
	}
}
