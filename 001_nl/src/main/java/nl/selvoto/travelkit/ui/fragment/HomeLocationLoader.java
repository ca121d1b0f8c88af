/*
 * Data source behind loader 654: it returns the first User row, with mHomeTravelLocation included,
 * to BaseLocationFragment through HomeLocationLoaderCallbacks.
 */
package nl.selvoto.travelkit.ui.fragment;

import me.nortavel.ormprovider.loader.DataSource;
import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.User;

class HomeLocationLoader
		implements DataSource {

	final HomeLocationLoaderCallbacks owner;

	HomeLocationLoader(HomeLocationLoaderCallbacks owner) {
		this.owner = owner;
	}

	@Override
	public Object load() {
		return queryHomeLocation();
	}

	public User queryHomeLocation() {
		EntityLoader query = new EntityLoader(owner.fragment.activity, User.class).include("mHomeTravelLocation");
		// When this finds no user, getCurrentUser is called before a second lookup, and the result
		// can still be null if that lookup also finds nothing.
		User user = (User)query.findFirst();
		if (user == null) {
			// makes sure a user exists, then queries again
			TravelKitApplication.getCurrentUser(this.owner.fragment.activity);
			// The same query object is reused for the second lookup.
			user = (User)query.findFirst();
		}
		return user;
	}
}
