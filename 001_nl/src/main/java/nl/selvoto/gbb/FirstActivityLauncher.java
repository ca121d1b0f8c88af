/*
 * A Runnable that finishes the given splash activity and then opens the new planner request screen
 * in its place.
 */
package nl.selvoto.gbb;

import android.content.Intent;

import nl.selvoto.gbb.ui.activity.GbbPlannerRequestNewActivity;

class FirstActivityLauncher implements Runnable {
    final FirstActivity activity;

    FirstActivityLauncher(FirstActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent i = new Intent(activity, GbbPlannerRequestNewActivity.class);
        activity.finish();
        activity.startActivity(i);
    }
}
