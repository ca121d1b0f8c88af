/*
 * Trip-planner variant of the location search. It keeps a reference to the fragment so results can
 * act on it. When a usable result arrives for a current-position origin, it passes the list on to
 * SaveCurrentLocationTask.
 */
package nl.selvoto.travelkit.ui.activity;

import android.widget.Toast;

import java.util.Calendar;
import java.util.List;

import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.model.TravelLocation;

/**
 * Geocodes the current position for the trip planner. startTime is only read for the elapsed-time
 * logs in SaveCurrentLocationTask.
 */
class LocationSearchTask extends nl.selvoto.travelkit.search.LocationSearchTask {

    final Calendar startTime;

    LocationSearchTask(TripPlannerFragment tripPlannerFragment, double defaultLat, double defaultLon, long delay,
                              Calendar startTime) {
        super(defaultLat, defaultLon, delay);
        this.activity = tripPlannerFragment;
        this.startTime = startTime;
    }

    final TripPlannerFragment activity;

    @Override
    protected void onResults(List<TravelLocation> locations) {
        // Only the first result counts. If the list is empty, its title is blank or the origin is
        // not the current position, the connection-error toast appears, unless an origin is
        // already set.
        if (locations.size() > 0 && locations.get(0).getDisplayTitle().length() > 0 && activity.fromIsCurrent) {
            SaveCurrentLocationTask saveLocationTask = new SaveCurrentLocationTask(this, locations);
            saveLocationTask.execute();
        } else if (!activity.fromSet) {
            Toast.makeText(activity.getActivity(), StringResourceIds.geocoder_connection_error, Toast.LENGTH_LONG).show();
        }
    }
}
