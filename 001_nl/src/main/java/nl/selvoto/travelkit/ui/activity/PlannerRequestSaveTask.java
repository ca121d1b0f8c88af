/*
 * Turns a planner request into a sync mutation on a background thread. Back on the main thread, it
 * starts the sync service and opens the screen built by TravelIntents.chooseTripIntent for that
 * mutation, passing the old request and trip ids. That screen is started for a result with request
 * code 2, so FavoriteTripsActivity receives its outcome.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;

import me.nortavel.ormsync.model.Mutation;

import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.Trip;
import nl.selvoto.travelkit.planner.TravelIntents;
import nl.selvoto.travelkit.sync.TravelkitSyncService;

class PlannerRequestSaveTask extends AsyncTask<Void, Void, Mutation> {
    final FavoriteTripsActivity activity;
    final PlannerRequest request;
    final long previousId;
    final Trip trip;

    PlannerRequestSaveTask(FavoriteTripsActivity activity, PlannerRequest request, long previousId, Trip trip) {
        super();

        this.activity = activity;
        this.request = request;
        this.previousId = previousId;
        this.trip = trip;
    }

    @Override
    protected Mutation doInBackground(Void... voids) {
        Mutation createdMutation = TravelIntents.createPlannerRequestMutation(activity.getApplicationContext(), request);

        // return created mutation ...
        return createdMutation;
    }

    @Override
    protected void onPostExecute(Mutation result) {
        super.onPostExecute(result);

        // launch activity for the created mutation and start syncing ...
        Intent i = TravelIntents.chooseTripIntent(activity.getApplicationContext(), result);
        activity.startService(new Intent(Intent.ACTION_SYNC, null, activity.getApplicationContext(), TravelkitSyncService.class));
        i.putExtra("nl.selvoto.veolia.PLANNER_REQUEST_TRIP_OLD_ID", previousId);
        // trip must be non-null here. Its id travels with previousId, each under its own extra
        // key.
        i.putExtra("nl.selvoto.veolia.TRIP_OLD_ID", trip.getId());
        activity.startActivityForResult(i, 2);
    }

}
