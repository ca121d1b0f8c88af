/*
 * Resolves place details for a location on a background thread, then on the UI thread either
 * selects the location in the activity or shows an error dialog with retry and cancel buttons. The
 * return value of fetchPlaceDetails is kept as errorMessage. Success is judged afterwards from the
 * location's own coordinates, not from that return value.
 */
package nl.selvoto.travelkit.ui.activity;

import android.app.AlertDialog;
import android.os.AsyncTask;

import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.planner.PlaceDetailsLoader;

class GeocodeRetryTask extends AsyncTask<Void, Void, Void> {

    final PlannerRequestNewActivity activity;
    final TravelLocation location;
    /**
     * Set only in the background step and read in showResult; when it is null, the dialog falls
     * back to the generic connection error text.
     */
    String errorMessage;

    GeocodeRetryTask(PlannerRequestNewActivity activity, TravelLocation location) {
        super();
        this.activity = activity;
        this.location = location;
    }


    protected Void resolveErrorMessage(Void... voids) {
        this.errorMessage = PlaceDetailsLoader.fetchPlaceDetails(this.location, this.activity.getApplicationContext());
        return null;
    }

    protected void showResult(Void voids) {
        // A lat and lon of exactly 0.0 and 0.0 counts as unresolved.
        if (this.location.getLat() != 0.0 || this.location.getLon() != 0.0) {
            // The mode comes from the last result intent and defaults to 1 when the extra is
            // absent, so lastResultIntent must be set before this runs.
            int activityId = this.activity.lastResultIntent.getIntExtra(LocationChooseActivity.EXTRA_MODE, 1);
            this.activity.selectLocation(this.location, activityId, false);
            this.activity.updateUi();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle(StringResourceIds.connection_technical_error);
            if (this.errorMessage != null) {
                builder.setMessage(this.errorMessage);
            } else {
                builder.setMessage(StringResourceIds.connection_error);
            }
            builder.setPositiveButton(StringResourceIds.try_again, new GeocodeRetryClickListener(this));
            builder.setNegativeButton(StringResourceIds.cancel, new GeocodeCancelClickListener(this));
            builder.show();
        }
    }

    /**
     * Calls AsyncTask's own onProgressUpdate, not the override, so the two methods don't call each
     * other in a loop.
     */
    protected void onProgress(Void... voids) {
        super.onProgressUpdate(voids);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return resolveErrorMessage(voids);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        showResult(aVoid);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        onProgress(values);
    }
}
