/*
 * Loads a stored location by id on a background thread. When the geocoder feature is on, it fills
 * a missing href from a nearby search, then selects the location in the activity for the given
 * mode. For an unresolved type 9 location it posts runnables to the activity's handler: one shows
 * a loading text in the matching request field, and one passes the location, renamed to subTitle,
 * to saveRecentLocation. Afterwards onPostExecute hides the progress indicator and refreshes the
 * UI.
 */
package nl.selvoto.travelkit.ui.activity;

import android.os.AsyncTask;

import java.util.List;

import nl.selvoto.travelkit.BoolResIds;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.search.GoAboutNearbySearch;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.logging.Logger;

class LoadLocationTask extends AsyncTask<Void, Void, Void> {

    final PlannerRequestNewActivity activity;
    final long locationId;
    /**
     * Mode 1 targets the request's from field and modes 2 and 3 its to field; any other value gets
     * no loading text but is still renamed and saved.
     */
    final int mode;
    final String subTitle;

    LoadLocationTask(PlannerRequestNewActivity activity, long locationId, int mode, String subTitle) {
        super();
        this.activity = activity;
        this.locationId = locationId;
        this.mode = mode;
        this.subTitle = subTitle;
    }

    protected Void loadLocation(Void... voids) {
        EntityLoader<TravelLocation> loader = new EntityLoader<TravelLocation>(this.activity, TravelLocation.class);
        TravelLocation location = loader.findById(Long.valueOf(this.locationId));
        // An unknown id is only logged. The task still reaches finishLoading, so the progress
        // indicator is hidden either way.
        if (location == null) {
            Logger.log(PlannerRequestNewActivity.TAG, "Couldn't find travellocation with id: " + String.valueOf(this.locationId));
            return null;
        }
        // The nearby search uses the stored coordinates. Only the first result's href is copied
        // and written back, and with no results the href stays null.
        if (this.activity.getResources().getBoolean(BoolResIds.app_feature_goabout_geocoder) && location.getHref() == null) {
            List<TravelLocation> locations = new GoAboutNearbySearch(this.activity.getApplicationContext(), location.getLat(), location.getLon(), false).search();
            if (locations.size() > 0) {
                location.setHref(locations.get(0).getHref());
                new EntityLoader<TravelLocation>(this.activity, TravelLocation.class).update(location);
            }
        }
        // Runs before the type check, so every location that was found is selected, whether it is
        // resolved or not.
        this.activity.selectLocation(location, this.mode, true);
        // Continues only for type 9 with lat and lon exactly 0.0 and 0.0. A
        // location at 52.0, 4.9 returns here.
        if (location.getType() != 9 || location.getLon() != 0.0 || location.getLat() != 0.0) {
            return null;
        }
        String message = this.activity.getString(StringResourceIds.empty_list_loading);
        if (this.mode == 1) {
            this.activity.handler.post(new SetSubtitleRunnable(this, message));
        } else if (this.mode == 2 || this.mode == 3) {
            this.activity.handler.post(new SetTitleRunnable(this, message));
        }
        // The name is overwritten only on this unresolved path, just before the location is handed
        // to saveRecentLocation.
        location.setName(this.subTitle);
        this.activity.handler.post(new ApplyLocationRunnable(this, location));
        return null;
    }

    protected void finishLoading(Void voids) {
        this.activity.setSupportProgressBarIndeterminateVisibility(false);
        this.activity.updateUi();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return loadLocation(voids);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        finishLoading(aVoid);
    }
}
