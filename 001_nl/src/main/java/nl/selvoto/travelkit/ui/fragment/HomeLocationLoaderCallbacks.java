/*
 * Loader callbacks for BaseLocationFragment's user loader. onCreateLoader builds an ItemLoader
 * over HomeLocationLoader whatever id it is given. Each finished load stores the User on the
 * fragment and then calls onUserReady.
 */
package nl.selvoto.travelkit.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import me.nortavel.ormprovider.loader.ItemLoader;
import me.nortavel.ormprovider.loader.LoaderResult;

import nl.selvoto.travelkit.model.User;

class HomeLocationLoaderCallbacks
		implements LoaderManager.LoaderCallbacks<LoaderResult> {

	final BaseLocationFragment fragment;

	HomeLocationLoaderCallbacks(BaseLocationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult result) {
		handleUserLoaded(loader, result);
	}

	@Override
	public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
		// The id argument is not used, and the empty string is passed as the ItemLoader's last
		// argument.
		return new ItemLoader(fragment.activity, User.class, new HomeLocationLoader(this), "");
	}

	public void handleUserLoaded(Loader<LoaderResult> loader, LoaderResult result) {
		// This runs on every finished load, not only the first, and onUserReady sees whatever was
		// loaded, null included.
		fragment.user = ((User)result.getResult());
		fragment.onUserReady();
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}
}
