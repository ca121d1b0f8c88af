/*
 * Takes the first geocoded location and reuses a stored TravelLocation with the same title and
 * subtitle, or inserts it. Then, on the main thread, it writes that location into the planner
 * fragment's origin and/or destination. Each phase logs the milliseconds elapsed since the
 * search's startTime.
 */
package nl.selvoto.travelkit.ui.activity;

import android.os.AsyncTask;

import java.util.Calendar;
import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.logging.Logger;
import nl.selvoto.travelkit.model.TravelLocation;

class SaveCurrentLocationTask extends AsyncTask<Void, Void, TravelLocation> {

    final LocationSearchTask locationSearchTask;
    /**
     * Only index 0 is read; LocationSearchTask starts this task only when the list is non-empty.
     */
    final List locations;

    SaveCurrentLocationTask(LocationSearchTask locationSearchTask, List locations) {
        this.locationSearchTask = locationSearchTask;
        this.locations = locations;
    }

    @Override
    protected TravelLocation doInBackground(Void... ignore) {
        Logger.debug(TripPlannerFragment.class.getSimpleName(), "mid-early-time: " + (Calendar.getInstance().getTimeInMillis
                () - locationSearchTask.startTime.getTimeInMillis()));
        TravelLocation result = (TravelLocation) locations.get(0);
        EntityLoader provider = new EntityLoader<>(locationSearchTask.activity.getActivity(), TravelLocation.class);
        // Matching on title and subtitle avoids a duplicate row each time the same position is
        // geocoded; when several rows match, the first one returned wins.
        List dbLocations = provider.where("title = ?", new Object[]{result.getDisplayTitle()})
                .and("sub_title = ?", result.getSubtitle()).list();
        if (dbLocations.size() > 0) {
            result = (TravelLocation) dbLocations.get(0);
        } else {
            provider.insert(result);
        }
        return result;
    }

    @Override
    protected void onPostExecute(TravelLocation location) {
        Logger.debug(TripPlannerFragment.class.getSimpleName(), "mid-late-time: " + (Calendar.getInstance().getTimeInMillis
                () - locationSearchTask.startTime.getTimeInMillis()));
        super.onPostExecute(location);
        // The fragment may have been detached while the query ran; isAdded guards the field writes
        // and updateView so a detached fragment is left alone.
        if (locationSearchTask.activity.isAdded()) {
            // Both flags can be true, in which case the same location becomes origin and
            // destination.
            if (locationSearchTask.activity.fromIsCurrent) {
                locationSearchTask.activity.fromLocation = location;
                // The request receives the display text and coordinates, not the location object
                // itself.
                locationSearchTask.activity.request.setFromName(locationSearchTask.activity.fromLocation.getDisplayText());
                locationSearchTask.activity.request.setFromLat(locationSearchTask.activity.fromLocation.getLat());
                locationSearchTask.activity.request.setFromLon(locationSearchTask.activity.fromLocation.getLon());
            }

            if (locationSearchTask.activity.toIsCurrent) {
                locationSearchTask.activity.toLocation = location;
                locationSearchTask.activity.request.setToName(locationSearchTask.activity.toLocation.getDisplayText());
                locationSearchTask.activity.request.setToLat(locationSearchTask.activity.toLocation.getLat());
                locationSearchTask.activity.request.setToLon(locationSearchTask.activity.toLocation.getLon());
            }

            locationSearchTask.activity.updateView();
            Logger.debug(TripPlannerFragment.class.getSimpleName(), "time: " + (Calendar.getInstance().getTimeInMillis() -
                    locationSearchTask.startTime
                    .getTimeInMillis()));
        }
    }

}
