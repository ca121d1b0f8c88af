package nl.selvoto.travelkit.ui.activity;

import nl.selvoto.travelkit.model.TravelLocation;

/**
 * Starts the coordinate lookup for a location loaded without coordinates. LoadLocationTask2 posts
 * it to the fragment's handler.
 */
class ApplyLocationRunnable2 implements Runnable {
    final LoadLocationTask2 parent;
    final TravelLocation location;

    ApplyLocationRunnable2(LoadLocationTask2 loadLocationTask, TravelLocation location) {
        this.parent = loadLocationTask;
        this.location = location;
    }

    @Override
    public void run() {
        parent.fragment.resolveLocation(location);
    }
}
