/*
 * Shows news items in a list, reusing row views through NewsItemViewHolder tags and starting a
 * NewsImageLoader for each newly bound row. setNewsItems replaces the whole list and notifies
 * observers.
 */
package nl.selvoto.gbb.news;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import nl.selvoto.gbb.R;
import nl.selvoto.gbb.model.NewsItem;

public class NewsListAdapter extends BaseAdapter {

    private List<NewsItem> newsItems = new ArrayList<NewsItem>();

    @Override
    public Object getItem(int position) {
        return getNewsItem(position);
    }

    @Override
    public int getCount() {
        return newsItems.size();
    }

    public NewsItem getNewsItem(int position) {
        return newsItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getNewsItem(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        NewsItemViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.news_list_item, parent, false);
            holder = new NewsItemViewHolder(this, view);
            view.setTag(holder);
        } else {
            holder = (NewsItemViewHolder) view.getTag();
        }

        NewsItem newsItem = getNewsItem(position);

        // A row is only rebound when it shows a different item, so a row that already holds this
        // item skips the HTML parsing and the image reload.
        if (holder.itemId != newsItem.getId()) {
            holder.itemId = (newsItem.getId());
            holder.titleView.setText(Html.fromHtml(newsItem.getTitle()).toString().trim());

            // Text longer than 200 characters after trimming is cut to its first 200 characters
            // before HTML parsing. Shorter text is parsed whole and trimmed, and null text is
            // treated as empty.
            if(newsItem.getText() != null && newsItem.getText().trim().length() > 200)
                holder.subtitleView.setText(Html.fromHtml(newsItem.getText().trim().substring(0, 200)));
            else
                holder.subtitleView.setText(Html.fromHtml(newsItem.getText() == null ? "" : newsItem.getText()).toString().trim());
            // Clears the recycled image so the previous item's picture does not show while the
            // loader runs.
            holder.iconView.setImageDrawable(null);

            new NewsImageLoader(this, newsItem, holder).execute();
        }

        return view;
    }

    public void setNewsItems(List<NewsItem> newsItems) {
        this.newsItems = newsItems;
        notifyDataSetChanged();
    }
}
