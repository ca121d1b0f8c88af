/*
 * Reloads the arrival location by id on a background thread. Back on the UI thread it makes the
 * result the fragment's toLocation and copies its display text and coordinates into the request.
 * updateView starts this task whenever the current arrival has coordinates.
 */
package nl.selvoto.travelkit.ui.activity;

import android.os.AsyncTask;

import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.travelkit.model.TravelLocation;

class LoadToLocationTask extends AsyncTask<Void, Void, TravelLocation> {

    final TripPlannerFragment fragment;
    final long locationId;

    LoadToLocationTask(TripPlannerFragment fragment, long toId) {
        this.fragment = fragment;
        this.locationId = toId;
    }

    @Override
    protected TravelLocation doInBackground(Void... params) {
        return loadLocation(params);
    }

    @Override
    protected void onPostExecute(TravelLocation toLocation) {
        onLocationLoaded(toLocation);
    }

    protected TravelLocation loadLocation(Void... params) {
        final EntityLoader<TravelLocation> locationLoader = new EntityLoader<TravelLocation>(fragment.activity.getApplicationContext(), TravelLocation.class);
        return locationLoader.findById(locationId);
    }

    protected void onLocationLoaded(TravelLocation toLocation) {
        super.onPostExecute(toLocation);

        // A missing row leaves toLocation and the request as they were; nothing is redrawn here,
        // so the copied values appear on the next updateView.
        if(toLocation!=null) {
            fragment.toLocation = toLocation;

            fragment.request.setToDescription(fragment.toLocation.getDisplayText());
            fragment.request.setToLat(fragment.toLocation.getLat());
            fragment.request.setToLong(fragment.toLocation.getLon());
        }
    }
}
