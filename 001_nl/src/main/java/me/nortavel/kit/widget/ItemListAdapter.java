package me.nortavel.kit.widget;

import android.content.Context;

import java.util.List;

/**
 * Base of the kit's list adapters: one row of layoutId per item, whose text and image views
 * (listed by id) the subclass fills.
 */
public abstract class ItemListAdapter<T> extends Config<T> {

    protected ItemListAdapter(Context context, List<T> items, int layoutId, int[] textIds, int[] imageIds) {
        super(context, items, layoutId, textIds, imageIds);
    }
}
