package nl.selvoto.gbb.ui.activity;

import android.view.View;

/**
 * The Facebook button of the profile: signs in with Facebook.
 */
class ProfileButtonListener implements View.OnClickListener
{
    final ProfileActivity activity;

    ProfileButtonListener(ProfileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.openFacebookLogin();
    }
}
