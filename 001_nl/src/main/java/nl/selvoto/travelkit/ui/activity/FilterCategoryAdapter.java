/*
 * Binds each category to a filter row by putting its name, its icon from POICategoryCache and a
 * checkbox drawable into maps keyed by view id. The rows follow the selection flags that
 * CategoryClickListener toggles.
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

class FilterCategoryAdapter extends ItemAdapter<POICategory> {
	/**
	 * Supplies the Resources for the checkbox drawables.
	 */
	final FilterChooseActivity activity;

	FilterCategoryAdapter(FilterChooseActivity activity, Context context, ItemClickListener<POICategory> listener,
			List<POICategory> input, int layoutId, int[] textViewIds, int[] imageViewIds) {
		super(context, listener, input, layoutId, textViewIds, imageViewIds);
		this.activity = activity;
	}

	@Override
	protected void fillTexts(SparseArray<String> result, Context context, POICategory input) {
		result.put(android.R.id.text1, input.getName());
	}

	@Override
	protected void fillDrawables(SparseArray<Drawable> result, Context context, POICategory input) {
		result.put(android.R.id.icon1, POICategoryCache.categoryDrawable(context, input));

		// Every item gets a checkbox drawable, the on version when selected and the off version
		// otherwise. The drawables come from the activity's resources, not from the context
		// argument.
		if (input.getSelected()) {
			result.put(android.R.id.checkbox,
					activity.getResources().getDrawable(DrawableIds.poi_filter_check_on_holo_light));
		} else {
			result.put(android.R.id.checkbox,
					activity.getResources().getDrawable(DrawableIds.poi_filter_check_off_holo_light));
		}
	}
}
