/*
 * Calls GoAboutAuth.ensureAuthorized with the application context on a BackgroundTask's background
 * thread, and returns null as its result.
 */
package nl.selvoto.travelkit.ui.activity;

import me.nortavel.kit.model.BackgroundTask;
import nl.selvoto.travelkit.planner.GoAboutAuth;

class GoAboutLogoutTask extends BackgroundTask {
    final GoAboutLoginActivity activity;

    GoAboutLogoutTask(GoAboutLoginActivity activity){
        this.activity = activity;
    }

    @Override
    public Object doInBackground() {
        GoAboutAuth.ensureAuthorized(this.activity.getApplicationContext());
        return null;
    }
}
