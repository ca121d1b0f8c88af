package me.nortavel.kit.view;

import me.nortavel.kit.widget.ListItemAdapter;

/**
 * Hears a click on a row of a ListItemAdapter.
 */
public interface OnItemClickListener<T> {
	void onClick(T item, ListItemAdapter<T> adapter);
}
