/*
 * A MutationLoader whose current mutation is read from the activity's mutation field on each call,
 * so it follows whatever NotificationsRefreshTask last stored there.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.Context;

import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.observer.MutationLoader;

class NotificationsSyncTask extends MutationLoader {
	final GCMNotificationsMenuActivity activity;

	NotificationsSyncTask(GCMNotificationsMenuActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected Mutation getCurrentMutation() {
		return this.activity.mutation;
	}
}
