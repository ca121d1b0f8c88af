/*
 * Loads a list of models in the background and reloads it when the table or other observed content
 * changes. Each constructor ends with a DataSource: all entities through an EntityLoader, a query
 * through a CachingSource, or a source passed in. The table's content URI is always observed.
 * setData caches each result so a restart can deliver it again, and the ContentObserver registered
 * on start marks content as changed, which leads to forceLoad.
 */
package me.nortavel.ormprovider.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.nortavel.ormprovider.meta.MetaTable;

public class ListLoader<Model> extends AsyncTaskLoader {
    private final DataSource<List<Model>> source;
    /**
     * Always taken from the table's metadata, so unlike ItemLoader this URI is never null.
     */
    private Uri uri;
    /**
     * Token of the newest loadData call, compared so that an older call cannot clear loading.
     */
    private Object token;

    private boolean loading = false;

    private final String key;
    private List<Model> data;

    private final Set<Uri> observedUris = new HashSet<Uri>();
    private ContentObserver observer;

    public ListLoader(final Context context, final Class<?> table, final DataSource<List<Model>> source, String key) {
        super(context);
        this.source = source;
        MetaTable metaTable = MetaTable.forClass(table);
        this.uri = metaTable.getContentUri();
        this.key = key;
    }

    public ListLoader(final Context context, final Class<Model> table) {
        // The cast selects the key constructor, with no key given.
        this(context, table, (String) null);
    }

    public ListLoader(final Context context, final Class<Model> table, final String key) {
        this(context, table, new DatabaseSource<Model>(new EntityLoader<Model>(context, table)), key);
    }

    public ListLoader(final Context context, final Class<?> table, final ResultQuery<Model> source, String key) {
        // The key goes to the CachingSource as well as being kept here.
        this(context, table, new CachingSource<Model>(source, key), key);
    }

    public ListLoader(final Context context, final Class<?> table, final DataSource<List<Model>> source) {
        this(context, table, source, null);
    }

    public void addObservedUri(Uri uri) {
        this.observedUris.add(uri);
    }

    public LoaderResult loadData() {
        loading = true;
        Object localToken;
        token = localToken = new Object();
        final LoaderResult ll = new LoaderResult(source.load());

        if (token == localToken)
            loading = false;

        return ll;
    }

    @Override
    public void deliverResult(final Object data) {
        setData((LoaderResult) data);
    }

    @Override
    public Object loadInBackground() {
        return loadData();
    }

    public void setData(final LoaderResult result) {
        // Cached even while stopped, so onStartLoading can deliver it again.
        data = (List<Model>) result.getData();

        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    // Must call forceLoad to kickoff the loading
    @Override
    protected void onStartLoading() {
        if (data != null) {
            setData(new LoaderResult(data));
        }

        // Create an observer
        if (observer == null) {
            observer = new ListLoaderObserver(this, new Handler());
        }
        final ContentResolver cr = getContext().getContentResolver();
        // Register the observer with the given uris
        cr.registerContentObserver(uri, /* Matching uri patterns */true, observer);
        for (final Uri uri : observedUris) {
            cr.registerContentObserver(uri, /* Matching uri patterns */
              true, observer);
        }

        // Either condition forces a reload: no data yet, as on the first start, or a change
        // flagged while stopped.
        if (takeContentChanged() || data == null)
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();

        if (data != null) {
            // Dropping the cached list makes the next start load from scratch.
            data = null;
        }

        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
