/*
 * Looks up coordinates for a location in the background through PlaceDetailsLoader and keeps any
 * message the lookup returns. On the UI thread it then checks the location. If both coordinates
 * are still exactly 0.0, it shows an error dialog whose retry button starts a fresh task for the
 * same location. Otherwise it redraws the fragment.
 */
package nl.selvoto.travelkit.ui.activity;

import android.app.AlertDialog;
import android.os.AsyncTask;

import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.planner.PlaceDetailsLoader;

class ResolveLocationTask extends AsyncTask<Void, Void, Void> {

    final TripPlannerFragment fragment;
    final TravelLocation location;
    String errorMessage;

    ResolveLocationTask(TripPlannerFragment fragment, TravelLocation resultLocation) {
        this.fragment = fragment;
        this.location = resultLocation;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return fetchErrorMessage(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        showErrorDialog(aVoid);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        relayProgress(values);
    }
    
    protected void relayProgress(Void... values) {
        super.onProgressUpdate(values);
    }

    protected Void fetchErrorMessage(Void... params) {
        errorMessage = PlaceDetailsLoader.fetchPlaceDetails(location, fragment.activity.getApplicationContext());
        return null;
    }

    protected void showErrorDialog(Void aVoid) {

        // Success is judged only by the location's coordinates after the lookup, not by whether a
        // message came back.
        boolean unresolved = location.getLat() == 0.0 && location.getLon() == 0.0;

        if(unresolved) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
            builder.setTitle(StringResourceIds.connection_technical_error);
            // A message from the lookup is shown as is; with none, the generic connection error
            // string is used.
            if (errorMessage != null) {
                builder.setMessage(errorMessage);
            } else {
                builder.setMessage(StringResourceIds.connection_error);
            }
            // Retry goes back through fragment.resolveLocation to create a new task, because an
            // AsyncTask instance can be executed only once.
            builder.setPositiveButton(StringResourceIds.try_again, new ResolveRetryClickListener(this));
            builder.setNegativeButton(StringResourceIds.cancel, new NoOpClickListener(this));
            builder.show();
        } else {
            fragment.updateView();
        }
    }
}
