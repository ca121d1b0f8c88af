/*
 * Calls GoAboutAuth.ensureAuthorized on the background thread of a BackgroundTask, using the
 * location chooser's application context, and returns null.
 */
package nl.selvoto.travelkit.ui.activity;

import me.nortavel.kit.model.BackgroundTask;
import nl.selvoto.travelkit.planner.GoAboutAuth;

class LocationChooseLogoutTask extends BackgroundTask {
    final LocationChooseActivity activity;
	  LocationChooseLogoutTask(LocationChooseActivity activity){
        this.activity = activity;
    }

    @Override
    public Object doInBackground() {
		    GoAboutAuth.ensureAuthorized(this.activity.getApplicationContext());
        return null;
    }
}
