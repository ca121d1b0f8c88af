/*
 * Deletes one planner request and one trip by id on a background thread. Since onPostExecute is
 * not overridden, nothing follows on the main thread.
 */
package nl.selvoto.travelkit.ui.activity;

import android.os.AsyncTask;

import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.Trip;

class DeleteTripsTask extends AsyncTask {
    final TripDetailActivity activity;
    final long requestId;
    final long tripId;

    DeleteTripsTask(TripDetailActivity tripDetailActivity, long requestId, long tripId) {
        this.activity = tripDetailActivity;
        this.requestId = requestId;
        this.tripId = tripId;
    }

    /**
     * Deletes the planner request first and then the trip, each through its own loader on the
     * application context, and returns null.
     */
    protected Void deleteTrips(Void... params) {
        new EntityLoader(this.activity.getApplicationContext(), PlannerRequest.class).delete(this.requestId);
        new EntityLoader(this.activity.getApplicationContext(), Trip.class).delete(this.tripId);
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return deleteTrips((Void[]) params);
    }
}
