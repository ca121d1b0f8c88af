/*
 * Builds the favorites list. It fetches trips flagged as favorite or with geofencing on, plus
 * favorite trip legs, wraps each in a FavoriteTripItem and hands the combined list to the
 * activity's sortByTime. load is the DataSource entry point and returns loadItems.
 */
package nl.selvoto.travelkit.ui.activity;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.DataSource;

import nl.selvoto.travelkit.model.Trip;
import nl.selvoto.travelkit.model.TripLeg;

class FavoriteTripsLoader implements DataSource {
    final FavoriteTripsActivity activity;

    FavoriteTripsLoader(FavoriteTripsActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object load() {
        return loadItems();
    }

    public List<FavoriteTripItem> loadItems() {
        List<Trip> trips = null;
        List<TripLeg> tripLegs = null;
        List<FavoriteTripItem> items = null;

        // load favorite and geofenced trips ...
        EntityLoader<Trip> tripLoader = new EntityLoader<Trip>(activity.getApplicationContext(), Trip.class);
        // The related records are fetched with each trip, so the click listener's
        // getPlannerRequestOv reads a request that is already loaded.
        tripLoader.include("mPlannerRequestOv,mTripLegs");
        trips = tripLoader.where("is_favorite = 1 OR mGeofenceEnabled = 1", new Object[0]).orderBy("departure_date DESC").list();

        // load favorite trip legs ...
        EntityLoader<TripLeg> tripLegLoader = new EntityLoader<TripLeg>(activity.getApplicationContext(), TripLeg.class);
        // Loading the departure stop here lets FavoriteTripItem.getDepartureTime read a leg's date
        // without another query.
        tripLegLoader.include("mTrip(mPlannerRequestOv),mMode,mTripLegStops,mArrivalTripLegStop,mDepartureTripLegStop");
        tripLegs = tripLegLoader.where("is_favorite = 1", new Object[0]).list();

        // create (and merge) list items ...
        items = new ArrayList<FavoriteTripItem>();
        // Trips go in first and legs after them. The final order comes from sortByTime, not from
        // the DESC query order.
        for (Trip trip : trips) {
            items.add(new FavoriteTripItem(activity, trip, null));
        }
        // add favorite trip legs ...
        for (TripLeg tripLeg : tripLegs) {
            items.add(new FavoriteTripItem(activity, null, tripLeg));
        }

        // order by departure time ...
        return activity.sortByTime(items);
    }

}
