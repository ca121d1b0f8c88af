/*
 * Orders travel locations for sorting: lower use counts come first, then locations nearer the
 * reference point given at construction, and finally the prefixed title breaks any remaining tie;
 * compare only delegates to compareByDistance.
 */
package nl.selvoto.travelkit.search;

import java.util.Comparator;

import me.nortavel.kit.util.GeoDistance;
import nl.selvoto.travelkit.model.TravelLocation;

class DistanceComparator implements Comparator<TravelLocation> {
    private final double refLatitude;
    private final double refLongitude;

    @Override
    public int compare(TravelLocation lhs, TravelLocation rhs) {
        return compareByDistance(lhs, rhs);
    }

    public DistanceComparator(double latitude, double longitude) {
        this.refLatitude = latitude;
        this.refLongitude = longitude;
    }

    public int compareByDistance(TravelLocation lhs, TravelLocation rhs) {
        int result = lhs.getTimesUsed() - rhs.getTimesUsed();

        if (result == 0) {
            final GeoDistance distLhs = new GeoDistance(lhs.getLat(), lhs.getLon(), refLatitude, refLongitude);
            final GeoDistance distRhs = new GeoDistance(rhs.getLat(), rhs.getLon(), refLatitude, refLongitude);

            // a location without coordinates is compared against a fixed distance of 1000
            if ((lhs.getLat() < 0.1) ^ (rhs.getLat() < 0.1)) {
                if (lhs.getLat() < 0.1) {
                    result = 1000 - distRhs.getDistanceMeters();
                } else {
                    result = distLhs.getDistanceMeters() - 1000;
                }
            } else {
                result = distLhs.getDistanceMeters() - distRhs.getDistanceMeters();
            }

            if (result == 0) {
                result = lhs.getPrefixedTitle().compareTo(rhs.getPrefixedTitle());
            }
        }

        return result;
    }
}
