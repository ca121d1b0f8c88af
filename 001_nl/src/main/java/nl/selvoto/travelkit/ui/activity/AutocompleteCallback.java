/*
 * Receives location search results meant for the autocomplete list of LocationChooseActivity and
 * writes them into that activity's shared fields. Results are shown only when autocomplete is
 * enabled and no skip is pending; a pending skip is cleared instead. The first result to arrive
 * marks the activity initialized and starts a search for the text now in the search field.
 */
package nl.selvoto.travelkit.ui.activity;

import java.util.List;

import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.search.LocationSearchTask;

class AutocompleteCallback extends LocationSearchTask {

    final LocationChooseActivity activity;
    final String searchText;

    AutocompleteCallback(LocationChooseActivity activity, double lat, double lon, long delay, String searchText) {
        super(lat, lon, delay);
        this.activity = activity;
        this.searchText = searchText;
    }

    @Override
    protected void onResults(List<TravelLocation> results) {
        if (!activity.skipNext && activity.autocompleteEnabled) {
            TravelLocationAdapter adapter = new TravelLocationAdapter(this, activity, activity,
                    results,
                    Layout.search_result,
                    new int[]{Id.txtTopLeft, Id.txtBottomLeft},
                    new int[]{android.R.id.icon});
            activity.autocompleteList.setAdapter(adapter);

            activity.searchText = searchText;
        } else {
            activity.skipNext = false;
        }
        // The spinner is hidden only when this task is the sole pending search; if pendingSearches
        // holds this task and one other, the size is 2 and it stays visible.
        activity.setSupportProgressBarIndeterminateVisibility(!activity.pendingSearches.contains(this) || activity.pendingSearches.size() != 1);
        activity.searching = false;
        if (!activity.initialized) {
            activity.initialized = true;
            if (activity.searchText.length() == 0) {
                activity.searchText = "-";
            }
            if (activity.searchField != null && activity.searchField.getText() != null) {
                activity.startSearch(activity.searchField.getText().toString());
            }
        }
        activity.invalidateView();
    }
}
