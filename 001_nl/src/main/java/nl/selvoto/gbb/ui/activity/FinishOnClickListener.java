package nl.selvoto.gbb.ui.activity;

import android.content.DialogInterface;

/**
 * OK of the profile's error alert: closes the profile.
 */
class FinishOnClickListener implements DialogInterface.OnClickListener
{
    final ProfileActivity activity;

    FinishOnClickListener(ProfileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.finish();
    }
}
