/*
 * Makes a location the trip's departure. It sets fragment.fromLocation, copies the display text
 * and coordinates into the request and marks the departure as set. applyLocation runs or posts it
 * for mode 1.
 */
package nl.selvoto.travelkit.ui.activity;

import nl.selvoto.travelkit.model.TravelLocation;

class SetFromLocationRunnable implements Runnable {

    final TripPlannerFragment fragment;
    final TravelLocation location;

    SetFromLocationRunnable(TripPlannerFragment parent, TravelLocation resultLocation) {
        this.fragment = parent;
        this.location = resultLocation;
    }

    @Override
    public void run() {
        fragment.fromLocation = location;
        fragment.request.setFromDescription(location.getDisplayText());
        fragment.request.setFromLat(location.getLat());
        fragment.request.setFromLong(location.getLon());
        fragment.fromSet = true;
    }
}
