/*
 * Holds the title, subtitle and icon views of one news list row, together with the id of the item
 * currently bound to it.
 */
package nl.selvoto.gbb.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class NewsItemViewHolder {
    final NewsListAdapter adapter;
    long itemId;
    TextView titleView;
    TextView subtitleView;
    ImageView iconView;

    public NewsItemViewHolder(NewsListAdapter adapter, View view) {
        this.adapter = adapter;
        // The value -1 marks an unbound row, so the adapter's id comparison binds it on first use.
        itemId = -1;
        titleView = (TextView) view.findViewById(android.R.id.title);
        subtitleView = (TextView) view.findViewById(android.R.id.text1);
        iconView = (ImageView) view.findViewById(android.R.id.icon);
    }
}
