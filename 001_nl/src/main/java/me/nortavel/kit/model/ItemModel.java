package me.nortavel.kit.model;

/**
 * A list item whose row can be highlighted while it is touched (ItemTouchListener).
 */
public interface ItemModel {
	void setHighlighted(boolean highlighted);

	void clearHighlight();
}
