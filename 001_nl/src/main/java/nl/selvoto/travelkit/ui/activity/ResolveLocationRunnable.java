package nl.selvoto.travelkit.ui.activity;

import nl.selvoto.travelkit.model.TravelLocation;

/**
 * Starts the coordinate lookup for a location loaded without coordinates. LoadPickedLocationTask posts
 * it to the fragment's handler.
 */
class ResolveLocationRunnable implements Runnable {
    final LoadPickedLocationTask parent;
    final TravelLocation location;

    ResolveLocationRunnable(LoadPickedLocationTask loadLocationTask, TravelLocation location) {
        this.parent = loadLocationTask;
        this.location = location;
    }

    @Override
    public void run() {
        parent.fragment.resolveLocation(location);
    }
}
