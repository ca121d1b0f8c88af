/*
 * When run, copies a chosen location into the activity's arrival location and into the request's
 * to description, coordinates and href.
 */
package nl.selvoto.travelkit.ui.activity;

import nl.selvoto.travelkit.model.TravelLocation;

class SetDestinationRunnable implements Runnable {

    final PlannerRequestNewActivity activity;
    final TravelLocation location;
    final int mode;

    SetDestinationRunnable(PlannerRequestNewActivity privateActivity, TravelLocation location, int mode) {
        this.activity = privateActivity;
        this.location = location;
        this.mode = mode;
    }

    @Override
    public void run() {
        this.activity.arrivalLocation = this.location;
        this.activity.request.setToDescription(this.location.getDisplayText());
        this.activity.request.setToLat(this.location.getLat());
        this.activity.request.setToLong(this.location.getLon());
        this.activity.request.setToHref(this.location.getHref());
        // Only mode 3 marks the destination as the home location; any other mode clears the flag,
        // so mode 2 sets it to false.
        boolean isHome = this.mode == 3;
        this.activity.homeLocationSelected = isHome;
    }
}
