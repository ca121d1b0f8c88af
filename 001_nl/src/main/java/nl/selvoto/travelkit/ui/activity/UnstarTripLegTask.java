/*
 * Clears the favorite flag on the activity's leg and saves it on a background thread, then
 * rebuilds the options menu on the main thread so the star item replaces starred.
 */
package nl.selvoto.travelkit.ui.activity;

import android.os.AsyncTask;

import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.travelkit.model.TripLeg;

class UnstarTripLegTask extends AsyncTask {
    final TripLegDetailActivity activity;

    UnstarTripLegTask(TripLegDetailActivity tripLegDetailActivity) {
        this.activity = tripLegDetailActivity;
    }

    /**
     * Changes the activity's leg object in place, which onPrepareOptionsMenu reads. The menu
     * branch that starts this task checks first that the leg is loaded.
     */
    protected Void unstar(Void... params) {
        this.activity.leg.setFavorite(false);
        new EntityLoader(this.activity.getApplicationContext(), TripLeg.class).update(this.activity.leg);
        return null;
    }

    protected void onUnstarred(Void result) {
        super.onPostExecute(result);
        this.activity.invalidateOptionsMenu();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return unstar((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onUnstarred((Void) result);
    }
}
