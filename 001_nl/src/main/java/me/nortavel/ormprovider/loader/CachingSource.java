package me.nortavel.ormprovider.loader;

import java.util.List;

/**
 * The rows of a query; the key names the loader.
 */
class CachingSource<T> implements DataSource<List<T>> {
    final ResultQuery<T> query;
    final String key;

    CachingSource(ResultQuery<T> query, String key) {
        this.query = query;
        this.key = key;
    }

    @Override
    public List<T> load() {
        return query.list();
    }
}
