/*
 * Deletes, off the main thread, every stored GoAboutAccessToken row whose mLoggedIn column is
 * true. It returns null because no result is passed back to the settings activity.
 */
package nl.selvoto.travelkit.ui.activity;

import me.nortavel.kit.model.BackgroundTask;
import me.nortavel.ormprovider.loader.EntityLoader;
import nl.selvoto.travelkit.model.geo.GoAboutAccessToken;

class LoggedInTokenTask extends BackgroundTask {

    final SettingsActivity activity;

    LoggedInTokenTask(SettingsActivity settingsActivity) {
        activity = settingsActivity;
    }

    @Override
    public Object runInBackground() {
        EntityLoader loader = new EntityLoader<>(activity.getApplicationContext(), GoAboutAccessToken.class);
        loader.deleteWhere("mLoggedIn = ?", Boolean.valueOf(true));
        return null;
    }

}
