/*
 * Volley error callback that logs the failed request's message under StopLineDetailListFragment's
 * class name; nothing else reacts to the error here.
 */
package nl.selvoto.travelkit.ui.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import me.nortavel.ormprovider.logging.Logger;

class StopLineErrorListener implements Response.ErrorListener {
	final StopLineDetailListFragment fragment;

	StopLineErrorListener(StopLineDetailListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		Logger.error(StopLineDetailListFragment.class.getSimpleName(), volleyError.getMessage());
	}
}
