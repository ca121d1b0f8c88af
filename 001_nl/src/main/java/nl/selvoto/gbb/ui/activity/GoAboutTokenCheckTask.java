package nl.selvoto.gbb.ui.activity;

import me.nortavel.kit.model.BackgroundTask;

import nl.selvoto.travelkit.model.geo.GoAboutAccessToken;
import nl.selvoto.travelkit.planner.GoAboutAuth;

/**
 * Shows the GoAbout login on the profile when the stored access token belongs to a logged-in
 * user.
 */
class GoAboutTokenCheckTask extends BackgroundTask
{
    final ProfileActivity activity;

    GoAboutTokenCheckTask(ProfileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public Object runInBackground()
    {
        return GoAboutAuth.loadAccessToken(activity.getApplicationContext());
    }

    @Override
    protected void onResult(Object accessToken)
    {
        if (accessToken != null && ((GoAboutAccessToken) accessToken).isLoggedIn())
        {
            activity.onLoginResult(null, null, LoginMethod.goAbout);
        }
    }
}
