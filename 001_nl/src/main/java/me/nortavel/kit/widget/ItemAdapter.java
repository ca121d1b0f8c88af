/*
 * Maps fillImages to fillDrawables, and hands row clicks to an ItemClickListener that sees this
 * adapter as an ItemView. fillTexts is still left for the subclass.
 */
package me.nortavel.kit.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import java.util.List;

import me.nortavel.kit.view.ItemClickListener;

/**
 * Rows filled through fillTexts and fillDrawables; a click on a row reaches the listener.
 */
public abstract class ItemAdapter<T> extends ItemListAdapter<T> implements ItemView<T> {

    public ItemAdapter(Context context, final ItemClickListener<T> listener, List<T> items, int layoutId, int[] textIds, int[] imageIds) {
        super(context, items, layoutId, textIds, imageIds);
        if (listener != null) {
            // Config's getCount and getItemAt satisfy ItemView, so this adapter itself is what the
            // listener gets.
            clickListener = (item, config) -> listener.onClick(item, this);
        }
    }

    protected abstract void fillDrawables(SparseArray<Drawable> drawables, Context context, T item);

    @Override
    protected void fillImages(SparseArray<Drawable> images, Context context, T item) {
        fillDrawables(images, context, item);
    }
}
