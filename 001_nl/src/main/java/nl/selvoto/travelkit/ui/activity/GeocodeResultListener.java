/*
 * Receives the results of a location search around the given coordinates. From the activity's
 * flags it decides whether the first result becomes the current location or an error toast is
 * shown.
 */
package nl.selvoto.travelkit.ui.activity;

import android.widget.Toast;

import java.util.List;

import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.search.LocationSearchTask;

import org.apache.commons.lang3.StringUtils;

class GeocodeResultListener extends LocationSearchTask {

    final PlannerRequestNewActivity activity;

    GeocodeResultListener(PlannerRequestNewActivity activity, double lat, double lon, long callerId) {
        super(lat, lon, callerId);
        this.activity = activity;
    }

    @Override
    protected void onResults(List<TravelLocation> locations) {
        // Saves only when the first result has a non-empty title and either the non-workaway UI
        // still wants a geocode or the workaway UI has from set to the current location. For
        // example, workawayUi false, shouldGeocode true and a title "Station" start the task.
        if (locations.size() > 0 && locations.get(0).getDisplayTitle().length() > 0 && ((!this.activity.workawayUi && this.activity.shouldGeocode) || (this.activity.workawayUi && this.activity.fromIsCurrentLocation))) {
            //look up or store the first result, then apply it
            new SaveGeocodeResultTask(this, locations).execute();
        } else if(!this.activity.locationSelectionPending && (locations.size() == 0 || StringUtils.isEmpty(locations.get(0).getDisplayTitle()))) {
            // Shown only when no location choice is pending, so a departure the user picked
            // suppresses it. A result with a non-empty title that failed the flag check shows
            // nothing.
            Toast.makeText(this.activity, StringResourceIds.geocoder_connection_error, Toast.LENGTH_LONG).show();
        }
    }
}
