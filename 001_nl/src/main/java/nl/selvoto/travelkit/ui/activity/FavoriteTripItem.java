/*
 * Wraps one favorites row, holding either a trip or a single trip leg with the other left null.
 * hasTrip tells which, and getDepartureTime reads the departure from whichever is set.
 */
package nl.selvoto.travelkit.ui.activity;

import java.util.Calendar;

import nl.selvoto.travelkit.model.Trip;
import nl.selvoto.travelkit.model.TripLeg;

class FavoriteTripItem {
    final FavoriteTripsActivity activity;

    private final Trip trip;
    private final TripLeg tripLeg;

    public FavoriteTripItem(FavoriteTripsActivity activity, Trip trip, TripLeg tripLeg) {
        this.activity = activity;

        this.trip = trip;
        this.tripLeg = tripLeg;
    }

    final Trip getTrip() {
        return trip;
    }

    final TripLeg getTripLeg() {
        return tripLeg;
    }

    public Calendar getDepartureTime() {
        // Without a trip, the leg's departure stop must be loaded.
        return trip != null ? trip.getDepartureDate() : tripLeg.getDepartureTripLegStop().getDate();
    }

    public boolean hasTrip() {
        return trip != null;
    }
}
