/*
 * Implements the adapter's filter by ignoring the constraint and copying every location into a new
 * list. Android's Filter runs performFiltering off the main thread and then passes its results to
 * publishResults on the main thread. That second step writes the copy into the adapter's shown
 * list and tells the adapter to refresh.
 */
package nl.selvoto.travelkit.adapter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import nl.selvoto.travelkit.model.TravelLocation;

class LocationFilter extends Filter {

    /**
     * The filter reads the adapter's full list and writes its shown list directly, through
     * package-private fields.
     */
    final LocationAdapter adapter;

    LocationFilter(LocationAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void publishResults(CharSequence constraint,
                                  FilterResults results) {
        List values = (List) results.values;

        if (values != null) {
            // Only update when the results changed
            if (!adapter.filteredLocations.equals(values)) {
                adapter.filteredLocations.clear();
                adapter.filteredLocations.addAll(values);

                // With results, observers get a change notice. With an empty result they get an
                // invalidation instead. For example, after setLocations(null), the count is 0.
                if (results.count > 0) {
                    // Update the view
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetInvalidated();
                }
            }
        }
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        // The result list is a new list, so later changes to the full list do not alter the
        // published values.
        List tempList = new ArrayList<>();
        filterResults.count = 0;

        // Every location is counted and copied, so count always equals the full list's size at the
        // time the filter runs.
        for (TravelLocation o : adapter.locations) {
            filterResults.count++;
            tempList.add(o);
        }

        filterResults.values = tempList;
        return filterResults;
    }

}
