package nl.selvoto.gbb.ui.activity;

import me.nortavel.kit.model.BackgroundTask;
import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.travelkit.model.geo.GoAboutAccessToken;

/**
 * Logs out of GoAbout: deletes every stored access token flagged as logged in.
 */
class ClearGoAboutTokenTask extends BackgroundTask
{
    final ProfileActivity activity;

    ClearGoAboutTokenTask(ProfileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public Object runInBackground()
    {
        new EntityLoader<GoAboutAccessToken>(activity.getApplicationContext(), GoAboutAccessToken.class).deleteWhere("mLoggedIn = ?", Boolean.valueOf(true));
        return null;
    }
}
