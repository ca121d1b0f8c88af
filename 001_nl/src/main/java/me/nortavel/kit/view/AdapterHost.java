package me.nortavel.kit.view;

import me.nortavel.kit.widget.BindingListAdapter;

/**
 * The screen that shows a BindingListAdapter and hears clicks on its rows.
 */
public interface AdapterHost<T> {
	void onClick(T item, BindingListAdapter<T> adapter);
}
