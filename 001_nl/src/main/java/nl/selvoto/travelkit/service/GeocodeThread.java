/*
 * Runs a reverse geocode lookup for one coordinate on its own thread. A boolean resource picks
 * either the nearby search or the reverse geocode search, which is given a fixed country name. The
 * chosen Runnable runs on this thread, so the thread ends when the search returns.
 */
package nl.selvoto.travelkit.service;

import nl.selvoto.travelkit.BoolResIds;
import nl.selvoto.travelkit.search.GoAboutNearbySearch;
import nl.selvoto.travelkit.search.ReverseGeocodeSearch;

class GeocodeThread extends Thread {
    final double latitude;
    final double longitude;
    final LocationTrackerService service;

    GeocodeThread(LocationTrackerService service, double lat, double lon) {
        this.service = service;
        this.latitude = lat;
        this.longitude = lon;
    }

    @Override
    public void run() {
        Runnable runnable;
        if (this.service.getResources().getBoolean(BoolResIds.app_feature_goabout_geocoder)) {
            runnable = new GoAboutNearbySearch(this.service, this.latitude, this.longitude, false);
        } else {
            runnable = new ReverseGeocodeSearch(this.service, this.latitude, this.longitude, "Nederland", false);
        }
        runnable.run();
    }
}
