/*
 * Adapts the kit's fill callbacks to bindTexts and bindDrawables, and forwards row clicks to an
 * AdapterHost together with this adapter. fillTexts becomes bindTexts and fillImages becomes
 * bindDrawables, so a subclass implements only the bind pair.
 */
package me.nortavel.kit.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import java.util.List;

import me.nortavel.kit.view.AdapterHost;

/**
 * Rows bound through bindTexts and bindDrawables; a click on a row reaches the host.
 */
public abstract class BindingListAdapter<T> extends ItemListAdapter<T> {

    public BindingListAdapter(Context context, final AdapterHost<T> host, List<T> items, int layoutId, int[] textIds, int[] imageIds) {
        super(context, items, layoutId, textIds, imageIds);
        // Without a host, clickListener stays null and no click is forwarded.
        if (host != null) {
            // The lambda passes this adapter rather than the Config argument, so the host can read
            // the adapter's items or call setItems on it.
            clickListener = (item, config) -> host.onClick(item, this);
        }
    }

    protected abstract void bindTexts(SparseArray<String> texts, Context context, T item);

    protected abstract void bindDrawables(SparseArray<Drawable> drawables, Context context, T item);

    @Override
    protected void fillTexts(SparseArray<String> texts, Context context, T item) {
        bindTexts(texts, context, item);
    }

    @Override
    protected void fillImages(SparseArray<Drawable> images, Context context, T item) {
        bindDrawables(images, context, item);
    }
}
