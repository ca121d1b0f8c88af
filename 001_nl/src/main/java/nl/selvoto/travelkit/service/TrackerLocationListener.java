/*
 * Filters location fixes before passing them to the service's updateLocation. A fix is accepted
 * when no earlier fix exists, when its accuracy is at least as good as the last accepted one, or
 * when it lies farther from the last position than its own accuracy radius. A fix without an
 * accuracy value counts as 1000 meters. Null fixes and provider status callbacks are ignored.
 */
package nl.selvoto.travelkit.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import me.nortavel.kit.util.GeoDistance;
import me.nortavel.ormprovider.logging.Logger;

class TrackerLocationListener implements LocationListener {
    final LocationTrackerService service;

    TrackerLocationListener(LocationTrackerService service) {
        this.service = service;
    }

    @Override
    public void onLocationChanged(Location location) {
        Logger.debug(LocationTrackerService.logTag, "onLocationChanged: " + location);

        if (location != null) {
            double lat = location.getLatitude();
            double lon = location.getLongitude();

            float accuracy = 1000.0f;
            if (location.hasAccuracy()) {
                accuracy = location.getAccuracy();
            }

            // Example: the last accepted accuracy is 20 m and a new fix reports 50 m. If it lies
            // 120 m from the last position, the distance branch accepts it; if it lies 30 m away,
            // it is dropped. The distance is computed before the first-fix check but is only used
            // in the last branch.
            GeoDistance distance = new GeoDistance(this.service.lastLatitude, this.service.lastLongitude, lat, lon);
            if (this.service.lastLatitude == 0.0d && this.service.lastLongitude == 0.0d) {
                this.service.updateLocation(lat, lon, accuracy);
            } else if (accuracy <= this.service.requiredAccuracy) {
                this.service.updateLocation(lat, lon, accuracy);
            } else if (distance.getDistanceMeters() > accuracy) {
                this.service.updateLocation(lat, lon, accuracy);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
