package me.nortavel.ormprovider.model;

/**
 * An item of a list in which one item is selected.
 */
public interface SelectableItem {
    long getId();

    void setSelected(boolean selected);

    void reset();
}
