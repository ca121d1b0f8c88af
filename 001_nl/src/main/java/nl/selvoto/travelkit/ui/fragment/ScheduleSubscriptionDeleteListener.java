package nl.selvoto.travelkit.ui.fragment;

import com.android.volley.Response;

import me.nortavel.ormprovider.logging.Logger;

import org.json.JSONObject;

/**
 * Removes the stored subscription once the server has deleted it. The response body is ignored.
 */
class ScheduleSubscriptionDeleteListener
		implements Response.Listener<JSONObject> {

	final ScheduleUnsubscribeTask task;

	ScheduleSubscriptionDeleteListener(ScheduleUnsubscribeTask task) {
		this.task = task;
	}

	@Override
	public void onResponse(JSONObject response) {
		Logger.debug(new Object[] { "subscription deleted successfully." });
		task.query.delete(task.stop.getLine().getId());
	}
}
