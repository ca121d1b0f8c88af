/*
 * Loads one model item on a background thread and reloads it when observed content changes. The
 * item comes from a DataSource, either by id through an EntityLoader or as the first row of a
 * query, and is wrapped in a LoaderResult. The last item is cached so a restart can deliver it
 * again. onStartLoading registers a ContentObserver on the type's URI, when the type has
 * NotifyOnChange, and on each added URI. A change then reloads the item, or flags a reload for the
 * next start.
 */
package me.nortavel.ormprovider.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;

import java.util.HashSet;
import java.util.Set;

import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormprovider.meta.MetaTable;

public class ItemLoader<Model> extends AsyncTaskLoader {
    private final DataSource<Model> source;
    protected Uri uri;
    /**
     * Identifies the newest loadData call; only that call clears loading.
     */
    private Object token;

    private boolean loading = false;
    private final String key;

    private Model item;
    private final Set<Uri> observedUris = new HashSet<Uri>();
    private ContentObserver observer;

    public ItemLoader(Context context, Class<Model> type, long id, String key) {
        super(context);
        // The key is handed to include on the helper before any load.
        EntityLoader<Model> helper = new EntityLoader<Model>(context, type).include(key);
        this.source = new ItemDataSource(this, helper, id);
        // Only types with NotifyOnChange get a URI; otherwise only URIs added through
        // addObservedUri trigger reloads.
        if (type.getAnnotation(NotifyOnChange.class) != null) {
            MetaTable metaTable = MetaTable.forClass(type);
            // Observes this id's row URI rather than the whole table.
            this.uri = metaTable.getItemUri("" + id);
        }
        this.key = key;
    }

    public ItemLoader(Context context, Class<?> type, DataSource<Model> source, String key) {
        super(context);
        this.source = source;
        if (type.getAnnotation(NotifyOnChange.class) != null) {
            MetaTable metaTable = MetaTable.forClass(type);
            // With no id available, the table's content URI is observed instead.
            this.uri = metaTable.getContentUri();
        }
        this.key = key;
    }

    public ItemLoader(Context context, Class<Model> type, long id) {
        this(context, type, id, null);
    }

    public ItemLoader(Context context, Class<?> type, ResultQuery<Model> query) {
        this(context, type, query, null);
    }

    public ItemLoader(Context context, Class<?> type, ResultQuery<Model> query, String key) {
        // The key names the query's relations (see SingleModelLoader), which the query includes
        // already; the data source loads the query's first item.
        this(context, type, new KeyedDataSource<Model>(query, key), key);
    }

    /**
     * Takes effect at the next onStartLoading, where observers are registered.
     */
    public void addObservedUri(Uri uri) {
        this.observedUris.add(uri);
    }

    public LoaderResult loadData() {
        loading = true;
        Object localToken;
        // A fresh token per call: if another loadData starts before this one ends, the identity
        // check below leaves loading set for the newer call.
        token = localToken = new Object();
        final LoaderResult ll = new LoaderResult(source.load());

        if (token == localToken)
            loading = false;

        return ll;
    }

    @Override
    public void deliverResult(final Object data) {
        // Every delivered result goes through setData, so the item is cached even while the loader
        // is stopped.
        setData((LoaderResult) data);
    }

    @Override
    public Object loadInBackground() {
        return loadData();
    }

    public void setData(final LoaderResult result) {
        item = (Model) result.getData();

        // Only a started loader passes the result on; a stopped one just keeps it for the next
        // start.
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    // Must call forceLoad to kickoff the loading
    @Override
    protected void onStartLoading() {
        // The cached item is delivered again at once, before any reload.
        if (item != null) {
            setData(new LoaderResult(item));
        }

        // Create an observer
        if (observer == null) {
            observer = new ItemLoaderObserver(this, new Handler());
        }
        final ContentResolver cr = getContext().getContentResolver();
        // Register the observer with the given uris
        if (uri != null)
            cr.registerContentObserver(uri, /* Matching uri patterns */true, observer);
        for (final Uri uri : observedUris) {
            cr.registerContentObserver(uri, /* Matching uri patterns */true, observer);
        }

        // Reloads when content changed while stopped or nothing is cached yet, as on the first
        // start.
        if (takeContentChanged() || item == null)
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        // Stopping only cancels a running load; the observer stays registered until reset.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();

        if (item != null) {
            item = null;
        }

        if (observer != null) {
            // Unregistering removes the observer from every URI it was registered on, and clearing
            // the field makes the next start create a new one.
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
