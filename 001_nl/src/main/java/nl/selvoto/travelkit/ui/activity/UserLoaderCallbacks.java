/*
 * Loader callbacks behind BaseModelActivity's user. onCreateLoader builds an ItemLoader backed by
 * UserDataProvider. Each finished load stores the loaded User on the activity and then calls its
 * onUserLoaded hook.
 */
package nl.selvoto.travelkit.ui.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import me.nortavel.ormprovider.loader.ItemLoader;
import me.nortavel.ormprovider.loader.LoaderResult;
import nl.selvoto.travelkit.model.User;

class UserLoaderCallbacks implements LoaderManager.LoaderCallbacks {

    final BaseModelActivity activity;

    UserLoaderCallbacks(BaseModelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        setUser(loader, (LoaderResult) result);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        //nop
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        return new ItemLoader(activity, User.class, new UserDataProvider(this), "");
    }

    public void setUser(Loader<LoaderResult> loader, LoaderResult loginResult) {
        // If getData returns null, activity.user becomes null and onUserLoaded still runs.
        User user = (User) loginResult.getData();
        activity.user = user;
        activity.onUserLoaded();
    }

}
