package nl.selvoto.gbb.ui.activity;

import android.os.AsyncTask;

import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;

/**
 * Loads the Twitter profile of the stored token off the main thread; the profile shows it, or the
 * login view when it cannot be loaded.
 */
class FetchTwitterUserTask extends AsyncTask<Void, Void, User>
{
    final ProfileActivity activity;

    FetchTwitterUserTask(ProfileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected User doInBackground(Void... voids)
    {
        try
        {
            return new TwitterFactory().getInstance(new AccessToken(activity.twitterToken, activity.twitterTokenSecret)).verifyCredentials();
        }
        catch (Exception e)
        {
            // No network, a revoked token or no Twitter keys configured.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(User user)
    {
        activity.twitterUser = user;
        activity.onLoginResult(null, null, user != null ? LoginMethod.twitter : LoginMethod.login);
        activity.hideProgress();
    }
}
