/*
 * Runs on the activity's handler after LoadLocationTask posts it, and passes the task's renamed
 * location to the activity's saveRecentLocation through the task's activity reference.
 */
package nl.selvoto.travelkit.ui.activity;

import nl.selvoto.travelkit.model.TravelLocation;

class ApplyLocationRunnable implements Runnable {

    final LoadLocationTask task;
    final TravelLocation location;

    ApplyLocationRunnable(LoadLocationTask task, TravelLocation location) {
        this.task = task;
        this.location = location;
    }

    @Override
    public void run() {
        this.task.activity.saveRecentLocation(this.location);
    }
}
