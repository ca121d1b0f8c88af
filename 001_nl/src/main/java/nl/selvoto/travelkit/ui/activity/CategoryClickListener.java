/*
 * Handles taps in the category filter list, where any entry flagged as "all" stands for every
 * category. Each tap changes the selection flags on the items and writes each changed flag to a
 * private preferences file, keyed by the category id as text. It then asks the activity to rebuild
 * its adapter so the rows show the new state.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;

import me.nortavel.kit.view.ItemClickListener;
import me.nortavel.kit.widget.ItemView;
import nl.selvoto.travelkit.model.POICategory;

class CategoryClickListener implements ItemClickListener<POICategory> {
	final FilterChooseActivity activity;

	CategoryClickListener(FilterChooseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(POICategory item, ItemView<POICategory> adapter) {
		SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences("CATEGORY_SHARED_PREFERENCES",
				Context.MODE_PRIVATE);
		// The target state comes from the tapped item before any flag changes, so every item in
		// the all-entry branch receives the same value.
		Boolean act = !item.getSelected();

		// Tapping the all-entry sets every item, itself included, to the opposite of its own
		// current state, which selects or clears everything in one step.
		if (item.getAll()) {
			for (int index = 0; index < adapter.getCount(); index++) {
				adapter.getItemAt(index).setSelected(act);
				preferences.edit()
						.putBoolean(String.valueOf(adapter.getItemAt(index).getId()), act)
						.commit();
			}
		} else {
			item.setSelected(!item.getSelected());
			preferences.edit().putBoolean(String.valueOf(item.getId()), item.getSelected()).commit();
			// Example: with categories A, B and C, and A and B already selected, tapping C selects
			// it and keeps allSelected true, so the all-entry is selected again. Tapping A while
			// all are selected clears A and the all-entry.
			boolean allSelected = true;
			for (int index = 0; index < adapter.getCount(); index++) {
				if (adapter.getItemAt(index).getAll() && adapter.getItemAt(index).getSelected()) {
					adapter.getItemAt(index).setSelected(false);
					preferences.edit()
							.putBoolean(String.valueOf(adapter.getItemAt(index).getId()), false).commit();
				}
				if (!adapter.getItemAt(index).getSelected() && !adapter.getItemAt(index).getAll()) {
					allSelected = false;
				}
			}
			if (allSelected) {
				for (int index = 0; index < adapter.getCount(); index++) {
					if (adapter.getItemAt(index).getAll()) {
						adapter.getItemAt(index).setSelected(true);
						preferences.edit()
								.putBoolean(String.valueOf(adapter.getItemAt(index).getId()), true).commit();
					}
				}

			}
		}

		this.activity.populateAdapter();
	}
}
