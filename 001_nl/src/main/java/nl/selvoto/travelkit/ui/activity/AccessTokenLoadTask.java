/*
 * Loads the stored access token off the main thread and hands it to the trip-choose activity once
 * the background step finishes.
 */
package nl.selvoto.travelkit.ui.activity;

import me.nortavel.kit.model.BackgroundTask;
import nl.selvoto.travelkit.model.geo.GoAboutAccessToken;
import nl.selvoto.travelkit.planner.GoAboutAuth;

class AccessTokenLoadTask extends BackgroundTask {

    final TripChooseActivity activity;

    AccessTokenLoadTask(TripChooseActivity tripChooseActivity) {
        activity = tripChooseActivity;
    }

    @Override
    public Object runInBackground() {
        return GoAboutAuth.loadAccessToken(activity.getApplicationContext());
    }

    @Override
    protected void onResult(Object accessToken) {
        // A null result leaves the activity's existing token untouched rather than clearing it.
        if (accessToken != null) {
            activity.accessToken = (GoAboutAccessToken) accessToken;
        }
    }

}
