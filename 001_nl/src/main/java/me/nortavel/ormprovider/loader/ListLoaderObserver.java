/*
 * Forwards each content change on the observed URIs to the list loader's onContentChanged, running
 * through the handler given at creation.
 */
package me.nortavel.ormprovider.loader;

import android.database.ContentObserver;
import android.os.Handler;

class ListLoaderObserver extends ContentObserver {
    final ListLoader loader;

    ListLoaderObserver(ListLoader loader, Handler handler) {
        super(handler);
        this.loader = loader;
    }

    @Override
    public void onChange(boolean selfChange) {
        loader.onContentChanged();
    }
}
