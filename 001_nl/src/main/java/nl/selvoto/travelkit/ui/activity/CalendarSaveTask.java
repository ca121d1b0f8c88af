/*
 * Loads the activity's trip leg by model id on a background thread and then, on the main thread,
 * adds the leg's trip to the device calendar along with that trip's planner request.
 */
package nl.selvoto.travelkit.ui.activity;

import android.os.AsyncTask;

import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.travelkit.model.TripLeg;
import nl.selvoto.travelkit.planner.TripCalendar;

class CalendarSaveTask extends AsyncTask {
    final TripLegDetailActivity activity;

    CalendarSaveTask(TripLegDetailActivity tripLegDetailActivity) {
        this.activity = tripLegDetailActivity;
    }

    /**
     * The include string names the related trip and its four planner requests to load with the
     * leg, and onLegLoaded reads both.
     */
    protected TripLeg loadTripLeg(Void... params) {
        return (TripLeg) new EntityLoader(this.activity, TripLeg.class).include("mTrip(mPlannerRequestOv,mPlannerRequestBike,mPlannerRequestFoot,mPlannerRequestCar)").findById(Long.valueOf(this.activity.getModelId()));
    }

    protected void onLegLoaded(TripLeg tripLeg) {
        super.onPostExecute(tripLeg);
        TripCalendar.addToCalendar(this.activity, tripLeg.getTrip(), tripLeg.getTrip().getPlannerRequest());
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadTripLeg((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onLegLoaded((TripLeg) result);
    }
}
