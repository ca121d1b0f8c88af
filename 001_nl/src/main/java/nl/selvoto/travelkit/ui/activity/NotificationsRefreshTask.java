/*
 * Deletes all stored notifications off the UI thread and stores a new notification mutation from
 * PushRegistration on the activity. It then starts loader 1 with the activity as its callbacks.
 */
package nl.selvoto.travelkit.ui.activity;

import me.nortavel.kit.model.BackgroundTask;
import me.nortavel.ormprovider.loader.EntityLoader;
import nl.selvoto.travelkit.model.GCMNotification;
import nl.selvoto.travelkit.planner.PushRegistration;

class NotificationsRefreshTask extends BackgroundTask {
	final GCMNotificationsMenuActivity activity;

	NotificationsRefreshTask(GCMNotificationsMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public Object doInBackground() {
		new EntityLoader<GCMNotification>(activity.getApplicationContext(), GCMNotification.class).deleteAll();
		// The mutation has to be assigned before initLoader runs in onPostExecute, because
		// NotificationsSyncTask returns activity.mutation as its current mutation.
		activity.mutation = PushRegistration.createNotificationMutation(activity.getApplicationContext(), null,
				false, -1L);

		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		activity.getSupportLoaderManager().initLoader(1, null, activity);
	}
}
