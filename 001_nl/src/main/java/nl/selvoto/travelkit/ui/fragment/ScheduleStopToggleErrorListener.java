/*
 * Volley error callback for the subscription request made by ScheduleStopToggleTask; it logs the
 * error message under the StopLineDetailListFragment class name and does nothing else.
 */
package nl.selvoto.travelkit.ui.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import me.nortavel.ormprovider.logging.Logger;

class ScheduleStopToggleErrorListener
		implements Response.ErrorListener {

	final ScheduleStopToggleTask task;

	ScheduleStopToggleErrorListener(ScheduleStopToggleTask task) {
		this.task = task;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.error(StopLineDetailListFragment.class.getSimpleName(), error.getMessage());
	}
}
