package nl.selvoto.gbb.ui.activity;

import android.content.Context;

import com.facebook.GraphUser;
import com.facebook.Request;
import com.facebook.Response;

/**
 * Receives the Facebook profile of the signed-in user. With a user the profile shows it and the
 * Facebook login is remembered; without one the login view stays.
 */
class FacebookUserCallback implements Request.Callback
{
    final ProfileActivity activity;

    FacebookUserCallback(ProfileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCompleted(GraphUser user, Response response)
    {
        if (user != null)
        {
            activity.getApplicationContext().getSharedPreferences("facebookLoggedIn", Context.MODE_PRIVATE).edit().putBoolean("loggedIn", true).commit();
            activity.onLoginResult(user, response, LoginMethod.facebook);
        }
        else
        {
            activity.onLoginResult(null, null, LoginMethod.login);
        }
        activity.hideProgress();
    }
}
