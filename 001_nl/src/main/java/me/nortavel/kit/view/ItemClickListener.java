package me.nortavel.kit.view;

import me.nortavel.kit.widget.ItemView;

/**
 * Hears a click on a row of an ItemAdapter, with the row's item and the adapter's items.
 */
public interface ItemClickListener<T> {
	void onClick(T item, ItemView<T> view);
}
