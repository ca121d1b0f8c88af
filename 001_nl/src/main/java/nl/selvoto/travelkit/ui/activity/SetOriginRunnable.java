/*
 * Copies a chosen location into the activity's departure location and into the request's from
 * description, coordinates and href. It then updates the flags that steer geocoding of the current
 * location.
 */
package nl.selvoto.travelkit.ui.activity;

import nl.selvoto.travelkit.model.TravelLocation;

class SetOriginRunnable implements Runnable {

    final PlannerRequestNewActivity activity;
    final TravelLocation location;

    SetOriginRunnable(PlannerRequestNewActivity activity, TravelLocation location) {
        this.activity = activity;
        this.location = location;
    }

    @Override
    public void run() {
        this.activity.departureLocation = this.location;
        this.activity.request.setFromDescription(this.location.getDisplayText());
        this.activity.request.setFromLat(this.location.getLat());
        this.activity.request.setFromLong(this.location.getLon());
        this.activity.request.setFromHref(this.location.getHref());
        // The user's choice replaces the current location as the origin.
        this.activity.currentLocationActive = false;
        // a chosen departure is not replaced by the current location's geocode
        this.activity.shouldGeocode = false;
        // Setting this keeps GeocodeResultListener from showing its error toast when a search
        // comes back empty.
        this.activity.locationSelectionPending = true;
    }
}
