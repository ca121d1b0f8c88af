package nl.selvoto.travelkit.ui.fragment;

import com.android.volley.Response;

import me.nortavel.ormprovider.logging.Logger;

import org.json.JSONObject;

/**
 * Only logs that the delete succeeded. The response body is ignored.
 */
class ScheduleSubscriptionDeleteListener
		implements Response.Listener<JSONObject> {

	final ScheduleUnsubscribeTask task;

	ScheduleSubscriptionDeleteListener(ScheduleUnsubscribeTask paramScheduleUnsubscribeTask) {
		task = paramScheduleUnsubscribeTask;
	}

	@Override
	public void onResponse(JSONObject paramJSONObject) {
		Logger.debug(new Object[] { "subscription deleted successfully." });
	}
}
