package nl.selvoto.travelkit.ui.fragment;

import com.android.volley.toolbox.Volley;

import me.nortavel.kit.model.BackgroundTask;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.meta.MetaTable;

import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.planner.SubscriptionHelper;
import nl.selvoto.travelkit.model.LineStop;
import nl.selvoto.travelkit.model.PushSubscription;

/**
 * Removes the push subscription for the stop's line and the stored LineStop, then notifies
 * LineStop observers.
 */
class ScheduleUnsubscribeTask
		extends BackgroundTask {

	final StopLineDetailScheduleListFragment fragment;
	final EntityLoader query;
	final LineStop stop;

	ScheduleUnsubscribeTask(StopLineDetailScheduleListFragment fragment, EntityLoader query, LineStop stop) {
		this.fragment = fragment;
		this.query = query;
		this.stop = stop;
	}

	@Override
	public Object doInBackground() {
		// The subscription is looked up under the line's id, not the stop's.
		PushSubscription localPushSubscription = (PushSubscription) query.findById(Long.valueOf(stop.getLine().getId()));
		if (localPushSubscription != null) {
			// The queue is created on first use and stored on the fragment for reuse by later
			// tasks.
			if (fragment.requestQueue == null)
				fragment.requestQueue = Volley.newRequestQueue(fragment.getActivity());
			SubscriptionHelper.deleteSubscription(fragment.getActivity(), TravelKitApplication.getCurrentUser(fragment.getActivity()), fragment.requestQueue, localPushSubscription, new ScheduleSubscriptionDeleteListener(this), new ScheduleSubscriptionDeleteErrorListener(this));
		}
		// Runs right after the request is queued, without waiting for the server's answer, and also
		// when no subscription exists (the line was starred before the push server knew the user).
		new EntityLoader(fragment.getModelActivity(), LineStop.class).delete(stop);
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// This runs even when no subscription was found.
		fragment.getActivity().getContentResolver().notifyChange(MetaTable.forClass(LineStop.class).getItemUri(stop), null);
	}
}
