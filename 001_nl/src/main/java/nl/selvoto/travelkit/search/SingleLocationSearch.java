/*
 * Wraps one given location as the only search result and marks it as type 4.
 */
package nl.selvoto.travelkit.search;

import java.util.ArrayList;
import java.util.List;

import nl.selvoto.travelkit.model.TravelLocation;

public class SingleLocationSearch extends LocationSearch {

    private TravelLocation location;

    public SingleLocationSearch(TravelLocation location) {
        if (location != null) {
            // The location is kept only if both coordinates are non-zero or it has an href; e.g.
            // latitude 52 with longitude 0 and no href becomes null, and search then returns an
            // empty list.
            if (location.getLat() != 0 && location.getLon() != 0 || location.getHref() != null) {
                this.location = location;
            } else {
                this.location = null;
            }
        } else {
            this.location = location;
        }
    }

    @Override
    public List<TravelLocation> search() {
        List<TravelLocation> results = new ArrayList<>();

        if (location != null) {
            // The type is set on the caller's own object.
            location.setType(4);
            results.add(location);
        }

        return results;
    }
}
