/*
 * Binds each category to a row, putting its name into the first text view and its icon from
 * POICategoryCache into the first image view. A checked drawable goes into the checkbox view only
 * for selected items, taken from the resources of the activity held by the POICategoryLoadTask.
 * Unselected items get no checkbox entry at all.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import java.util.List;

import me.nortavel.kit.view.ItemClickListener;
import me.nortavel.kit.widget.ItemAdapter;
import nl.selvoto.travelkit.DrawableIds;
import nl.selvoto.travelkit.model.POICategory;
import nl.selvoto.travelkit.planner.POICategoryCache;

class CategoryListAdapter extends ItemAdapter<POICategory> {
    final POICategoryLoadTask chooser;

    CategoryListAdapter(POICategoryLoadTask inner, Context context, ItemClickListener<POICategory> listener, List<POICategory> input, int layoutId, int[] textViewIds, int[] imageViewIds) {
        super(context, listener, input, layoutId, textViewIds, imageViewIds);
        // The task is kept only as a way to reach an activity for its resources.
        this.chooser = inner;
    }

    @Override
    protected void fillTexts(SparseArray<String> result, Context context, POICategory input) {
        result.put(android.R.id.text1, input.getName());
    }

    @Override
    protected void fillDrawables(SparseArray<Drawable> result, Context context, POICategory input) {
        result.put(android.R.id.icon1, POICategoryCache.categoryDrawable(context, input));

        if (input.getSelected()) {
            result.put(android.R.id.checkbox, chooser.activity.getResources().getDrawable(DrawableIds.poi_filter_check_on_holo_light));
        }
    }
}
