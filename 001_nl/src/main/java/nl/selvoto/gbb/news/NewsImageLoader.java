/*
 * Fetches a news item's small image in the background and puts it into a list row's icon, unless
 * that row has since been rebound to another item.
 */
package nl.selvoto.gbb.news;

import android.graphics.drawable.Drawable;

import me.nortavel.kit.model.AsyncModelTask;

import nl.selvoto.gbb.model.NewsItem;

class NewsImageLoader extends AsyncModelTask {

    final NewsListAdapter adapter;
    final NewsItem item;
    final NewsItemViewHolder holder;

    NewsImageLoader(NewsListAdapter adapter, NewsItem item, NewsItemViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public Object doInBackground() {
        // The image is loaded with the icon view's context, and onPostExecute casts the result
        // back to a Drawable.
        return item.getSmallImageDrawable(holder.iconView.getContext());
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result != null &&  holder.iconView != null) {
            // Rows are recycled. If getView has rebound this holder to another item in the
            // meantime, the late image is dropped rather than shown on the wrong row.
            if (holder.itemId == item.getId()) {
                Drawable drawable = (Drawable) result;
                holder.iconView.setImageDrawable(drawable);
            }

        }
    }
}
