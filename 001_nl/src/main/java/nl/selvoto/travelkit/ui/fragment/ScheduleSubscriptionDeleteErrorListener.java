/*
 * Volley error callback for a subscription delete started by ScheduleUnsubscribeTask; it only
 * writes a debug log line and leaves local data as it is.
 */
package nl.selvoto.travelkit.ui.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import me.nortavel.ormprovider.logging.Logger;

class ScheduleSubscriptionDeleteErrorListener
		implements Response.ErrorListener {

	final ScheduleUnsubscribeTask task;

	ScheduleSubscriptionDeleteErrorListener(ScheduleUnsubscribeTask task) {
		this.task = task;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.debug(new Object[] { "subscription delete failed." });
	}
}
