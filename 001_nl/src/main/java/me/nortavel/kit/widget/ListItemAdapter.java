package me.nortavel.kit.widget;

import android.content.Context;
import android.view.View;

import java.util.List;

import me.nortavel.kit.view.OnItemClickListener;

/**
 * Rows filled through fillTexts and fillImages, then handed to customizeView; a click on a row
 * reaches the listener.
 */
public abstract class ListItemAdapter<T> extends ItemListAdapter<T> {

    public ListItemAdapter(Context context, final OnItemClickListener<T> listener, List<T> items, int layoutId, int[] textIds, int[] imageIds) {
        super(context, items, layoutId, textIds, imageIds);
        if (listener != null) {
            clickListener = (item, config) -> listener.onClick(item, this);
        }
    }

    @Override
    void decorate(int position, View view) {
        customizeView(position, view);
    }

    protected void customizeView(int position, View container) {
    }
}
