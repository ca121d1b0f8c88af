/*
 * Location search around a latitude and longitude within a maximum distance in meters. When the
 * search finishes, it selects the first result on the map fragment, or clears the selection and
 * reports a connection error when nothing came back.
 */
package nl.selvoto.travelkit.ui.fragment;

import java.util.List;

import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.search.LocationSearchTask;

class NearestLocationHandler extends LocationSearchTask {

    final MMMapFragment fragment;

    NearestLocationHandler(MMMapFragment fragment, double latitude, double longitude,
                           long maxDistanceMeters) {
        super(latitude, longitude, maxDistanceMeters);
        this.fragment = fragment;
    }

    @Override
    protected void onResults(List<TravelLocation> results) {
        // Only the first result is used; any further results are ignored.
        if (results.size() > 0) {
            fragment.showSelectedLocation(results.get(0), false);
        } else {
            // An empty result clears the shown selection before the error is shown.
            fragment.showSelectedLocation(null, false);
            fragment.showConnectionError();
        }
    }
}
