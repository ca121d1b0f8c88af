package me.nortavel.kit.widget;

import android.content.Context;
import android.view.View;

import java.util.List;

import me.nortavel.kit.view.OnModelClickListener;

/**
 * Rows of models filled through fillTexts and fillImages, then handed to decorateView; a click on
 * a row reaches the listener.
 */
public abstract class ModelListAdapter<T> extends ItemListAdapter<T> {

    public ModelListAdapter(Context context, final OnModelClickListener<T> listener, List<T> items, int layoutId, int[] textIds, int[] imageIds) {
        super(context, items, layoutId, textIds, imageIds);
        if (listener != null) {
            clickListener = (item, config) -> listener.onClick(item, this);
        }
    }

    @Override
    void decorate(int position, View view) {
        decorateView(position, view);
    }

    protected void decorateView(int position, View view) {
    }
}
