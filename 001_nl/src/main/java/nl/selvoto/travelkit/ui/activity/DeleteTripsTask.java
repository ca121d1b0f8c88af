package nl.selvoto.travelkit.ui.activity;

import android.os.AsyncTask;

import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.Trip;

/**
 * Deletes a planner request and then a trip by id on a background thread. The result is always
 * null, and no post-execute step is overridden.
 */
class DeleteTripsTask extends AsyncTask {
    final TripDetailActivity activity;
    final long requestId;
    final long tripId;

    DeleteTripsTask(TripDetailActivity tripDetailActivity, long j, long j2) {
        this.activity = tripDetailActivity;
        this.requestId = j;
        this.tripId = j2;
    }

    protected Void deleteTrips(Void... voidArr) {
        new EntityLoader(this.activity.getApplicationContext(), PlannerRequest.class).delete(this.requestId);
        new EntityLoader(this.activity.getApplicationContext(), Trip.class).delete(this.tripId);
        return null;
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        return deleteTrips((Void[]) objArr);
    }
}
