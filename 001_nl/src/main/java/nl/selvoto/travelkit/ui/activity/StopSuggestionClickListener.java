/*
 * Handles a tapped suggestion: it shows that location on the map, calls the activity's onMapReady
 * hook, and puts the search view's query back into the text field, which the item click may have
 * replaced with the item's text.
 */
package nl.selvoto.travelkit.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import nl.selvoto.travelkit.model.TravelLocation;

class StopSuggestionClickListener implements AdapterView.OnItemClickListener {

        final StopSearchTask task;
        public TravelLocation selectedLocation;

        StopSuggestionClickListener(StopSearchTask stopSearchTask) {
            task = stopSearchTask;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            selectedLocation = (TravelLocation) adapterView.getItemAtPosition(i);
            task.activity.mapFragment.showSelectedLocation(selectedLocation, true);
            task.activity.onMapReady(task.activity.mapFragment);
            task.activity.searchInput.setTextKeepState(task.activity.searchView.getQuery());
        }

    }
