/*
 * Loads a list row's image drawables away from the UI thread and then applies them to the holder's
 * image views. doInBackground asks the holder's config to fill the results array for the item at
 * the holder's position. onPostExecute runs on the UI thread, sets each drawable it got, and hides
 * the image views whose id got none.
 */
package me.nortavel.kit.widget;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.view.View;

class ImageLoadTask extends AsyncTask<Void, Void, Boolean> {
    final ViewHolder holder;
    final SparseArray<Drawable> results;

    ImageLoadTask(ViewHolder holder, SparseArray<Drawable> results) {
        this.holder = holder;
        this.results = results;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return this.holder.config.loadImageDrawables(this.results, this.holder.config.dataKey, this.holder.config.getItem(holder.position));
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // On a false result, nothing changes, so the views keep what bind set earlier.
        if (success) {
            Integer k;
            for (int i = 0; i < this.results.size(); i++) {
                k = this.results.keyAt(i);
                this.holder.imageViews.get(k).setImageDrawable(this.results.get(k));
            }

            // This loop runs over every configured image id, not only the loaded keys, so an id
            // missing from results becomes GONE; with ids {a,b} and only a loaded, b is hidden.
            for (Integer i : this.holder.config.imageIds) {
                if (this.results.get(i, null) == null) {
                    this.holder.imageViews.get(i).setVisibility(View.GONE);
                }
                else {
                    this.holder.imageViews.get(i).setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
