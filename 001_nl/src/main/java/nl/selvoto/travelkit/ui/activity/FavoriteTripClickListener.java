/*
 * Handles a tap on a favorites row. A row holding a whole trip either opens that trip or, when it
 * departs at or before the activity's date c, re-plans its request for that date through
 * PlannerRequestSaveTask. A row holding only a trip leg opens that leg.
 */
package nl.selvoto.travelkit.ui.activity;

import android.view.View;

import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.Trip;
import nl.selvoto.travelkit.planner.TravelIntents;

class FavoriteTripClickListener implements View.OnClickListener {
    final FavoriteTripsActivity activity;
    final FavoriteTripItem item;

    FavoriteTripClickListener(FavoriteTripsActivity activity, FavoriteTripItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (item.hasTrip()) {
            Trip retour = item.getTrip();

            // re-plan the trip from the activity's date if it departs at or before that date ...
            if (retour.getDepartureDate().compareTo(activity.c) <= 0 &&
                    !TravelKitApplication.getApiKey().equals("20121119-Workaway")) {
                // Re-planning changes the trip's own request object in place. Its old id is saved
                // before both ids are zeroed, and it is then set to depart at c. The old id goes
                // to the save task as the previous id.
                PlannerRequest request = retour.getPlannerRequestOv();
                long prevId = request.getId();
                request.setLocalId(0);
                request.setId(0);
                request.setTimeType("departure");
                request.setTravelDate(activity.c);

                new PlannerRequestSaveTask(activity, request, prevId, retour).execute();
            } else {
                activity.startActivity(TravelIntents.tripIntent(activity.getApplicationContext(), retour));
            }
        } else {
            if (item.hasTrip() == false) {
                activity.startActivity(TravelIntents.tripLegIntent(activity.getApplicationContext(), item.getTripLeg(), true, true));
            }
        }
    }

}
