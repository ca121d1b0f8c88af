/*
 * Binds one adapter row. The constructor either inflates the config's layout and caches the
 * configured text and image views by id, or reuses the cache held in the recycled view's tag. bind
 * asks the config for the item's texts and images, sets them, and shows only the views that got a
 * value. It then starts an ImageLoadTask that fills more drawables into the same images array in
 * the background. Click and, when enabled, touch listeners are set on each construction so they
 * use this holder's position.
 */
package me.nortavel.kit.widget;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    final Config config;
    /**
     * Keyed by view id; a later holder built on the same recycled view shares these maps.
     */
    private SparseArray<TextView> textViews = new SparseArray<TextView>();
    SparseArray<ImageView> imageViews = new SparseArray<ImageView>();
    private View view;
    /**
     * Fixed per holder, so reusing a view for another position requires a new holder.
     */
    final int position;

    /**
     * reuse or inflate a view
     *
     * @param position integer position from getView
     * @param convertView old view if any
     * @param parent parent ViewGroup
     */
    public ViewHolder(Config config, int position, View convertView, ViewGroup parent) {
        this.config = config;
        this.position = position;
        if (convertView == null) {
            // Load normal views
            this.view = config.inflater.inflate(config.layoutId, parent, false);
            this.textViews = new SparseArray<TextView>();
            this.imageViews = new SparseArray<ImageView>();

            for (Integer k : config.textIds) {
                this.textViews.put(k, (TextView) view.findViewById(k));
            }

            for (Integer k : config.imageIds) {
                this.imageViews.put(k, (ImageView) view.findViewById(k));
            }
            // Only a holder that inflated is stored as the tag; holders built on a recycled view
            // copy its maps and view but leave the tag as it was.
            this.view.setTag(this);
        }
        else {
            // The recycled view must have come from this constructor, since its tag is cast to
            // ViewHolder.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            this.textViews = holder.textViews;
            this.imageViews = holder.imageViews;
            this.view = holder.view;
        }
        // Set again on every construction, so clicks resolve the item at this holder's position
        // rather than an earlier one.
        this.view.setOnClickListener(new ItemClickListener(this, config));
        if (config.touchEnabled) {
            this.view.setOnTouchListener(new ItemTouchListener(this, config));
        }
    }

    public View bind() {
        SparseArray<String> texts = new SparseArray<String>();
        SparseArray<Drawable> images = new SparseArray<Drawable>();

        // Both fills get the same dataKey and item; the config decides which view ids receive a
        // value.
        this.config.fillTexts(texts, config.dataKey, config.getItem(position));
        this.config.fillImages(images, config.dataKey, config.getItem(position));

        int imageKey;
        for (int i = 0; i < texts.size(); i++) {
            imageKey = texts.keyAt(i);
            this.textViews.get(imageKey).setText(texts.get(imageKey));
        }

        for (int i = 0; i < images.size(); i++) {
            imageKey = images.keyAt(i);
            this.imageViews.get(imageKey).setImageDrawable(images.get(imageKey));
        }

        // Visibility runs over every configured id, so an id the config left out of texts is
        // hidden; with textIds {a,b} and only a filled, a shows and b is GONE.
        for (Integer k : config.textIds) {
            if (texts.get(k, null) == null) {
                this.textViews.get(k).setVisibility(View.GONE);
            }
            else {
                this.textViews.get(k).setVisibility(View.VISIBLE);
            }
        }

        for (Integer k : config.imageIds) {
            if (images.get(k, null) == null) {
                this.imageViews.get(k).setVisibility(View.GONE);
            }
            else {
                this.imageViews.get(k).setVisibility(View.VISIBLE);
            }
        }

        // load/show the images in the background
        ImageLoadTask task = new ImageLoadTask(this, images);
        // The task receives the same images array, and when it finishes it re-applies every
        // drawable that array then holds.
        task.execute();
        // The row view is returned at once; images may change later when the task finishes.
        return this.view;
    }
}
