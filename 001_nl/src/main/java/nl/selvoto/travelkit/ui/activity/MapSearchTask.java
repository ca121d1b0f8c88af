package nl.selvoto.travelkit.ui.activity;

import java.util.List;

import nl.selvoto.travelkit.model.TravelLocation;

/**
 * Searches the text of a map screen's search field and marks the first place found on the map.
 */
class MapSearchTask extends nl.selvoto.travelkit.search.LocationSearchTask {

    final BaseMapActivity activity;

    MapSearchTask(BaseMapActivity activity) {
        super(0, 0, 0L);
        this.activity = activity;
    }

    @Override
    protected void onResults(List<TravelLocation> locations) {
        activity.setSupportProgressBarIndeterminateVisibility(false);
        if (locations.size() > 0) {
            activity.mapFragment.showSelectedLocation(locations.get(0), !activity.keepMapPosition);
        }
    }
}
