/*
 * Forwards a click on a list row to the configured click listener, passing the item at the
 * holder's position and the config; it does nothing when no listener is set.
 */
package me.nortavel.kit.widget;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final ViewHolder holder;
    final Config config;

    ItemClickListener(ViewHolder holder, Config config) {
        this.holder = holder;
        this.config = config;
    }

    @Override
    public void onClick(View view) {
        if (holder.config.clickListener != null) {
            holder.config.clickListener.onClick(holder.config.getItem(holder.position), holder.config);
        }
    }
}
