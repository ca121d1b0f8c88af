/*
 * Stop search bound to one query string. Its results fill the activity's autocomplete field
 * through a LocationAdapter and a click listener. It then records the query as lastQuery so
 * searchStops skips repeating it.
 */
package nl.selvoto.travelkit.ui.activity;

import java.util.List;

import nl.selvoto.travelkit.adapter.LocationAdapter;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.search.LocationSearchTask;

class StopSearchTask extends LocationSearchTask {

    final String query;
    final StopChooseBaseActivity activity;

    StopSearchTask(StopChooseBaseActivity activity, double defaultLat, double defaultLon, long delay, String query) {
        super(defaultLat, defaultLon, delay);
        this.activity = activity;
        this.query = query;
    }

    @Override
    protected void onResults(List<TravelLocation> locations) {
        // When suppressSearch is set, this one result set is dropped and the flag reset, so only a
        // single search is skipped.
        if(!activity.suppressSearch) {
            LocationAdapter adapter = new LocationAdapter(activity, locations);
            activity.searchInput.setAdapter(adapter);
            activity.searchInput.setOnItemClickListener(new StopSuggestionClickListener(this));

            activity.lastQuery = query;
            // setTextKeepState copies the search view's query into the field while keeping the
            // current cursor position.
            activity.searchInput.setTextKeepState(activity.searchView.getQuery());
        }else{
            activity.suppressSearch = false;
        }
    }

}
