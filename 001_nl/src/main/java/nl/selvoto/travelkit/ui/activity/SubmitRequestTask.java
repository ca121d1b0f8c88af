/*
 * Submits a planned trip. It first shows the activity's progress spinner. In the background it
 * then bumps the use count of both chosen locations, turns the request into a sync mutation and
 * starts a sync. Finally it hands the mutation to the fragment, which opens the trip choice
 * screen.
 */
package nl.selvoto.travelkit.ui.activity;

import android.os.AsyncTask;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.util.SyncManager;

import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.planner.TravelIntents;

class SubmitRequestTask extends AsyncTask<Void, Void, Mutation> {

    final TripPlannerFragment fragment;
    final PlannerRequest request;

    SubmitRequestTask(TripPlannerFragment fragment, PlannerRequest plannerRequest) {
        this.fragment = fragment;
        this.request = plannerRequest;
    }

    @Override
    protected Mutation doInBackground(Void... params) {
        return submitRequest(params);
    }

    @Override
    protected void onPostExecute(Mutation mutation) {
        handleMutation(mutation);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the background work; the fragment switches the spinner off
        // again in onActivityResult, updateView or onDestroy.
        fragment.getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
        super.onPreExecute();
    }

    /**
     * Reads fragment.fromLocation and fragment.toLocation directly, so both must be non-null when
     * this runs.
     */
    protected Mutation submitRequest(Void... params) {

        final EntityLoader<TravelLocation> locationLoader = new EntityLoader<TravelLocation>(fragment.activity, TravelLocation.class);

        // update use count in DB
        fragment.fromLocation.setTimesUsed(fragment.fromLocation.getTimesUsed() + 1);
        locationLoader.save(fragment.fromLocation);

        fragment.toLocation.setTimesUsed(fragment.toLocation.getTimesUsed()+1);
        locationLoader.save(fragment.toLocation);


        final EntityLoader<PlannerRequest> requestLoader = new EntityLoader<PlannerRequest>(fragment.activity, PlannerRequest.class);


        Mutation result = TravelIntents.createPlannerRequestMutation(fragment.activity.getApplicationContext(), request);
        SyncManager.startSync(fragment.activity);
        return result;
    }

    protected void handleMutation(Mutation mutation) {
        super.onPostExecute(mutation);
        // The fragment may have been detached while the task ran; in that case the next screen is
        // not opened.
        if (fragment.isAdded() && !fragment.isRemoving()) {
            fragment.openMutation(mutation);
        }
    }
}
