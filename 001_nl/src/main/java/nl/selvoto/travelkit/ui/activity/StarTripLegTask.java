/*
 * Marks the activity's leg as a favorite and saves it on a background thread, then rebuilds the
 * options menu on the main thread so the starred item replaces the star item.
 */
package nl.selvoto.travelkit.ui.activity;

import android.os.AsyncTask;

import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.travelkit.model.TripLeg;

class StarTripLegTask extends AsyncTask {
    final TripLegDetailActivity activity;

    StarTripLegTask(TripLegDetailActivity tripLegDetailActivity) {
        this.activity = tripLegDetailActivity;
    }

    /**
     * Sets the flag on the activity's leg object in place, which onPrepareOptionsMenu reads. The
     * menu branch that starts this task checks first that the leg is loaded.
     */
    protected Void star(Void... params) {
        this.activity.leg.setFavorite(true);
        new EntityLoader(this.activity.getApplicationContext(), TripLeg.class).update(this.activity.leg);
        return null;
    }

    protected void onStarred(Void result) {
        super.onPostExecute(result);
        this.activity.invalidateOptionsMenu();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return star((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onStarred((Void) result);
    }
}
