package me.nortavel.kit.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * What ViewHolder and its listeners read of a list adapter: the row layout, the ids of the text and
 * image views to fill, the fill callbacks and who hears a row click.
 */
abstract class Config<T> extends BaseAdapter {

    /**
     * Set by each adapter to hand a row click on to its own listener type.
     */
    interface ClickListener<T> {
        void onClick(T item, Config<T> config);
    }

    final LayoutInflater inflater;
    /**
     * The context that the fill callbacks get.
     */
    final Context dataKey;
    final int layoutId;
    final int[] textIds;
    final int[] imageIds;
    boolean touchEnabled;
    View selectedView;
    ClickListener<T> clickListener;
    private List<T> items;

    Config(Context context, List<T> items, int layoutId, int[] textIds, int[] imageIds) {
        this.inflater = LayoutInflater.from(context);
        this.dataKey = context;
        this.items = items;
        this.layoutId = layoutId;
        this.textIds = textIds;
        this.imageIds = imageIds;
    }

    /**
     * Puts the text of each text view id that the item fills; a view left out is hidden.
     */
    protected abstract void fillTexts(SparseArray<String> texts, Context context, T item);

    /**
     * Puts the drawable of each image view id that the item fills; a view left out is hidden.
     */
    protected abstract void fillImages(SparseArray<Drawable> images, Context context, T item);

    /**
     * Runs off the UI thread after a row is bound, to add or replace drawables in images. Returns
     * true when the row's images are to be set again from images.
     */
    protected boolean loadImageDrawables(SparseArray<Drawable> images, Context context, T item) {
        return false;
    }

    /**
     * Called with each row after its texts and images are set.
     */
    void decorate(int position, View view) {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public T getItemAt(int position) {
        return items.get(position);
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = new ViewHolder(this, position, convertView, parent).bind();
        decorate(position, view);
        return view;
    }
}
