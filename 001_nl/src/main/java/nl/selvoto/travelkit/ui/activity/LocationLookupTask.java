/*
 * Looks up a stored TravelLocation whose title equals the given location's display title off the
 * main thread. Back on the main thread it either returns the stored id to the caller or falls back
 * to a new search. In the fallback, lastText and searchText both become the subtitle, which
 * NearbyLocationsCallback compares before selecting its first result automatically.
 */
package nl.selvoto.travelkit.ui.activity;

import android.app.Activity;
import android.os.AsyncTask;

import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.travelkit.model.TravelLocation;

class LocationLookupTask extends AsyncTask<Void, Void, TravelLocation> {

    final LocationChooseActivity activity;
    final TravelLocation location;

    LocationLookupTask(LocationChooseActivity activity, TravelLocation location) {
        this.activity = activity;
        this.location = location;
    }

    @Override
    protected TravelLocation doInBackground(Void... params) {
        return queryLocation(params);
    }

    @Override
    protected void onPostExecute(TravelLocation result) {
        onLocationLoaded(result);
    }

    protected TravelLocation queryLocation(Void... params) {
        EntityLoader<TravelLocation> loader = new EntityLoader<TravelLocation>(activity, TravelLocation.class);
        // Only the first matching row is used, and the result is null when none matches.
        return loader.where("title = ?", new Object[]{location.getDisplayTitle()}).first();
    }

    protected void onLocationLoaded(TravelLocation result) {
        super.onPostExecute(result);
        if (result != null) {
            activity.getIntent().putExtra(LocationChooseActivity.EXTRA_LOCATION_ID, result.getId());
            activity.setResult(Activity.RESULT_OK, activity.getIntent());
            activity.finish();
        } else {
            activity.searchField.setText(location.getSubtitle());
            activity.contactAddress = location.getContactAddress();
            activity.lastText = location.getSubtitle();
            activity.onClick(activity.submitButton);
            // Set after the simulated submit, so when that search's results arrive searchText
            // still equals lastText unless something else changes it.
            activity.searchText = activity.lastText;
        }
    }
}
