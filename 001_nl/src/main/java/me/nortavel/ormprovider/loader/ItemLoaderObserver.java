/*
 * Forwards each content change on the observed URIs to the item loader's onContentChanged, running
 * through the handler given at creation.
 */
package me.nortavel.ormprovider.loader;

import android.database.ContentObserver;
import android.os.Handler;

class ItemLoaderObserver extends ContentObserver {
    final ItemLoader loader;

    ItemLoaderObserver(ItemLoader loader, Handler handler) {
        super(handler);
        this.loader = loader;
    }

    @Override
    public void onChange(boolean selfChange) {
        loader.onContentChanged();
    }
}
