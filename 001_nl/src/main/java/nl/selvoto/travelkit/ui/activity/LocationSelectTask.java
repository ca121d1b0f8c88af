/*
 * Fetches place details for a chosen location off the main thread and, back on the main thread,
 * either selects it in LocationChooseActivity or shows a retry dialog. The object passed in is the
 * one returned, so the result reflects only what fetchPlaceDetails changes on that object.
 */
package nl.selvoto.travelkit.ui.activity;

import android.app.AlertDialog;
import android.os.AsyncTask;

import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.planner.PlaceDetailsLoader;

class LocationSelectTask extends AsyncTask<Void, Void, TravelLocation> {

    final LocationChooseActivity activity;
    final TravelLocation location;

    LocationSelectTask(LocationChooseActivity activity, TravelLocation location) {
        this.activity = activity;
        this.location = location;
    }

    @Override
    protected TravelLocation doInBackground(Void... params) {
        return saveLocation(params);
    }

    @Override
    protected void onPostExecute(TravelLocation result) {
        onLocationReady(result);
    }

    protected TravelLocation saveLocation(Void... params) {
        PlaceDetailsLoader.fetchPlaceDetails(location, activity.getApplicationContext());
        return location;
    }

    protected void onLocationReady(TravelLocation result) {
        // Cleared first so that LoadingToastRunnable, if it checks after this point, no longer
        // shows its toast.
        activity.locationPending = false;
        // If a type 9 location still has lat and lon 0 after the fetch, a retry/cancel dialog is
        // shown and any loading toast is cancelled.
        if (result.getType() == 9 &&
                result.getLat() == 0 && result.getLon() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(StringResourceIds.connection_technical_error);
            builder.setMessage(StringResourceIds.connection_error);
            // Retry asks the activity to fetch details again for the same location; cancel leaves
            // the activity as it is.
            builder.setPositiveButton(StringResourceIds.try_again, new RetryClickListener(this, result));
            builder.setNegativeButton(StringResourceIds.cancel, new CancelClickListener(this));
            builder.show();
            if (activity.loadingToast != null) {
                activity.loadingToast.cancel();
            }
        } else {
            activity.selectLocation(result);
        }
    }
}
