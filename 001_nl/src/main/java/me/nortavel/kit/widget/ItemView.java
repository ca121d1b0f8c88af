package me.nortavel.kit.widget;

/**
 * The items of a list, as a click listener of its rows sees them.
 */
public interface ItemView<T> {
    int getCount();

    T getItemAt(int position);
}
