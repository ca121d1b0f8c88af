/*
 * Makes a location the trip's arrival, mirroring SetFromLocationRunnable for the to side, and
 * records whether the location came in mode 3.
 */
package nl.selvoto.travelkit.ui.activity;

import nl.selvoto.travelkit.model.TravelLocation;

class SetToLocationRunnable implements Runnable {
    final TripPlannerFragment fragment;
    final TravelLocation location;
    final int mode;

    SetToLocationRunnable(TripPlannerFragment parent, TravelLocation resultLocation, int mode) {
        this.fragment = parent;
        this.location = resultLocation;
        this.mode = mode;
    }

    @Override
    public void run() {
        fragment.toLocation = location;
        fragment.request.setToDescription(location.getDisplayText());
        fragment.request.setToLat(location.getLat());
        fragment.request.setToLong(location.getLon());
        // Overwritten on every run: it is true only for mode 3, so a later mode 2 pick clears it.
        fragment.toSaved = mode == 3;
    }
}
