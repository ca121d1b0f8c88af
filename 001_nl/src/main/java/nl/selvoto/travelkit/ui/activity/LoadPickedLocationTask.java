/*
 * Loads a location chosen in the picker by id off the UI thread, applies it to the fragment as
 * departure or arrival according to mode, and refreshes the view when done. A location of type 9
 * stored with both coordinates at zero also gets a loading placeholder text and a follow-up
 * coordinate lookup, both posted to the fragment's handler.
 */
package nl.selvoto.travelkit.ui.activity;

import android.os.AsyncTask;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.logging.Logger;

import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.model.TravelLocation;

class LoadPickedLocationTask extends AsyncTask<Void, Void, Void> {
    final TripPlannerFragment fragment;
    final long locationId;
    final int mode;
    final String label;

    LoadPickedLocationTask(TripPlannerFragment tripPlannerFragment, long resultLocationId, int mode, String label) {
        this.locationId = resultLocationId;
        this.fragment = tripPlannerFragment;
        this.mode = mode;
        this.label = label;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadLocation(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onLocationLoaded(aVoid);
    }

    protected Void loadLocation(Void... params) {
        final EntityLoader<TravelLocation> locationLoader = new EntityLoader<TravelLocation>(fragment.activity, TravelLocation.class);

        TravelLocation location = locationLoader.findById(locationId);
        if(location == null) {
            Logger.error(TripPlannerFragment.TAG3, "Couldn't find travellocation with id: " + locationId);

        } else {
            // propagate is false, so the from/to runnable runs right here on the background thread
            // instead of being posted.
            fragment.applyLocation(location, mode, false);

            double lon = location.getLon();
            double lat = location.getLat();


            // location of type 9 without coordinates:
            // try to load them now

            if(location.getType() == 9 && lon==0 && lat==0) {
                String notyet = fragment.getString(StringResourceIds.empty_list_loading);

                // Mode 1 puts the placeholder in the departure text and modes 2 and 3 in the
                // arrival text; any other mode gets no placeholder but is still resolved.
                if (mode == 1) {
                    fragment.handler.post(new SetFromTextRunnable(this, notyet));
                } else if (mode == 2 || mode == 3) {
                    fragment.handler.post(new SetToTextRunnable(this, notyet));
                }

                // The picker's label is written into the location before the resolve request is
                // posted, so the lookup receives the named object.
                location.setName(label);
                fragment.handler.post(new ResolveLocationRunnable(this, location));
            }

        }

        return null;
    }

    protected void onLocationLoaded(Void aVoid) {
        fragment.updateView();
    }
}
