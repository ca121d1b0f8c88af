/*
 * Loads the POI categories through POICategoryCache on a background thread. Then, on the main
 * thread, it fills the filter screen's list view with a CategoryListAdapter and stores the
 * categories on the activity.
 */
package nl.selvoto.travelkit.ui.activity;

import android.os.AsyncTask;

import java.util.List;

import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.model.POICategory;
import nl.selvoto.travelkit.planner.POICategoryCache;

class POICategoryLoadTask extends AsyncTask<Void, Void, List<POICategory>> {
    final FilterChooseActivity activity;

    POICategoryLoadTask(FilterChooseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected List<POICategory> doInBackground(Void... voids) {
        // load categories via cache ...
        return POICategoryCache.loadCategories(activity.getApplicationContext());
    }

    @Override
    protected void onPostExecute(List<POICategory> result) {
        super.onPostExecute(result);

        // update list view ...
        activity.listView.setDivider(null);
        // The adapter gets this task, the activity's own adapter and the loaded list. It is also
        // told which row views hold the text (text1) and which hold the icon and checkbox.
        CategoryListAdapter adapter = new CategoryListAdapter(this, activity.getApplicationContext(), activity.adapter, result, Layout.filter_list_item, new int[]{android.R.id.text1}, new int[]{android.R.id.icon1, android.R.id.checkbox});
        activity.listView.setAdapter(adapter);

        // set member variable ...
        activity.categories = result;
    }

}
