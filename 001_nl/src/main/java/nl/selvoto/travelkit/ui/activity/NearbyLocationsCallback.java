/*
 * Receives location search results when autocomplete is disabled and shows them as the drop-down
 * of the activity's search field. When results arrive while searchText equals lastText, as
 * LocationLookupTask sets them, the first result's coordinates are combined with the stored
 * contact address. That location is then selected at once, without waiting for a tap.
 */
package nl.selvoto.travelkit.ui.activity;

import java.util.List;

import nl.selvoto.travelkit.adapter.LocationAdapter;
import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.search.LocationSearchTask;

class NearbyLocationsCallback extends LocationSearchTask {

    final LocationChooseActivity activity;
    final String query;

    NearbyLocationsCallback(LocationChooseActivity activity, double lat, double lon, long location, String query) {
        super(lat, lon, location);
        this.activity = activity;
        this.query = query;
    }

    @Override
    protected void onResults(List<TravelLocation> results) {
        if (!activity.skipNext && !activity.autocompleteEnabled) {
            LocationAdapter adapter = new LocationAdapter(activity, results);
            activity.searchField.setAdapter(adapter);
            LocationItemClickListener itemClickListener = new LocationItemClickListener(this);
            // Auto-selection needs at least one result and searchText equal to lastText; otherwise
            // taps are routed through LocationItemClickListener.
            if (results.size() > 0 && activity.searchText != null && activity.searchText.equals(activity.lastText)) {
                activity.selectLocation(TravelkitConfig.getInstance().fromContactAddress(activity.contactAddress,
                        results.get(0).getLat(), results.get(0).getLon()));
            } else {
                activity.searchField.setOnItemClickListener(itemClickListener);
            }
            activity.searchText = query;
            activity.searchField.setTextKeepState(query);
        } else {
            activity.skipNext = false;
        }
        activity.setSupportProgressBarIndeterminateVisibility(!activity.pendingSearches.contains(this) || activity.pendingSearches.size() != 1);
        // searching stays true while other searches are pending and becomes false only when this
        // task is the only one left.
        activity.searching = !activity.pendingSearches.contains(this) || activity.pendingSearches.size() != 1;
        activity.invalidateView();
    }
}
