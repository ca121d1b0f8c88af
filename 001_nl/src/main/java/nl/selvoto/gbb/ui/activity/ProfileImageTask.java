/*
 * Loads the image for the activity's twitterUser off the main thread and shows it as the
 * background of the activity's twitterIconFrame. doInBackground swaps "normal.png" for
 * "bigger.png" in the profile image URL and downloads it with ImageUtils. onPostExecute runs on
 * the main thread and applies the drawable only when it is non-null, so a failed load leaves the
 * frame unchanged.
 */
package nl.selvoto.gbb.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.facebook.utils.ImageUtils;

import java.net.MalformedURLException;
import java.net.URL;

class ProfileImageTask extends AsyncTask<Void, Void, Drawable>
{
    final ProfileActivity activity;

    ProfileImageTask(final ProfileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected Drawable doInBackground(Void... voids)
    {
        return loadProfileImage(voids);
    }

    protected Drawable loadProfileImage(Void... voids)
    {
        URL url = null;
        try
        {
            //request the larger variant of the profile image
            url = new URL(activity.twitterUser.getProfileImageURL().replace("normal.png", "bigger.png"));
        }
        catch(MalformedURLException ex)
        {
            ex.printStackTrace();
        }
        return ImageUtils.loadDrawableFromUrl(url);
    }

    @Override
    protected void onPostExecute(Drawable drawable)
    {
        applyDrawable(drawable);
    }

    protected void applyDrawable(Drawable drawable)
    {
        super.onPostExecute(drawable);
        if(drawable != null)
        {
            activity.twitterIconFrame.setBackgroundDrawable(drawable);
        }
    }
}
