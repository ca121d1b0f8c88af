package me.nortavel.kit.view;

import me.nortavel.kit.widget.ModelListAdapter;

/**
 * Hears a click on a row of a ModelListAdapter.
 */
public interface OnModelClickListener<T> {
	void onClick(T item, ModelListAdapter<T> adapter);
}
