/*
 * A DataSource for the notifications screen that queries stored GCMNotification entities through
 * EntityLoader, using the activity's application context.
 */
package nl.selvoto.travelkit.ui.activity;

import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.DataSource;
import nl.selvoto.travelkit.model.GCMNotification;

class NotificationsLoader implements DataSource {
	final GCMNotificationsMenuActivity activity;

	NotificationsLoader(GCMNotificationsMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public Object load() {
		return loadNotifications();
	}

	/**
	 * Loads all stored notifications in descending creation time, newest first. load delegates
	 * here.
	 */
	public List<GCMNotification> loadNotifications() {
		// A new EntityLoader is built on every call, so no query state carries over from one load
		// to the next.
		return new EntityLoader<GCMNotification>(this.activity.getApplicationContext(), GCMNotification.class)
				.orderBy(GCMNotification.createdAtKey + " DESC").list();
	}
}
