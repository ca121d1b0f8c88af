/*
 * Background task that marks a line stop as favorite and, when the fragment's pushSubscribed flag
 * is set, asks SubscriptionHelper to subscribe the current user to the stop's line. It then
 * notifies observers of the stop's LineStop item URI so that loaders watching it reload.
 */
package nl.selvoto.travelkit.ui.fragment;

import com.android.volley.toolbox.Volley;

import me.nortavel.kit.model.BackgroundTask;
import me.nortavel.ormprovider.meta.MetaTable;

import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.planner.FavoriteHelper;
import nl.selvoto.travelkit.planner.SubscriptionHelper;
import nl.selvoto.travelkit.model.LineStop;

class ScheduleStopToggleTask
		extends BackgroundTask {

	final StopLineDetailScheduleListFragment fragment;

	final LineStop stop;

	ScheduleStopToggleTask(StopLineDetailScheduleListFragment fragment, LineStop stop) {
		this.fragment = fragment;
		this.stop = stop;
	}

	@Override
	public Object doInBackground() {
		FavoriteHelper.setFavorite(fragment.getActivity().getApplicationContext(), stop, Boolean.valueOf(true));
		if (fragment.pushSubscribed) {
			// The request queue is created on first use and kept on the fragment for later tasks.
			if (fragment.requestQueue == null)
				fragment.requestQueue = Volley.newRequestQueue(fragment.getActivity());
			// Only an error listener is passed, so a success gets no handling here.
			SubscriptionHelper.createSubscription(fragment.getActivity(), TravelKitApplication.getCurrentUser(fragment.getActivity()), fragment.requestQueue, stop.getLine(), new ScheduleStopToggleErrorListener(this));
		}
		fragment.getActivity().getContentResolver().notifyChange(MetaTable.forClass(LineStop.class).getItemUri(stop), null);
		return null;
	}
}
