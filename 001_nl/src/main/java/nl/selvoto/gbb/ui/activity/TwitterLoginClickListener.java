package nl.selvoto.gbb.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The Twitter button of the profile: opens Twitter's sign-in page, whose answer comes back under
 * request code 1337. Twitter sign-in itself is not part of the app; a stored Twitter token
 * (preferences "twitterLoggedIn") is what the profile loads.
 */
class TwitterLoginClickListener implements View.OnClickListener
{
    final ProfileActivity activity;

    TwitterLoginClickListener(ProfileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.twitter.com/oauth/authenticate")), 1337);
    }
}
