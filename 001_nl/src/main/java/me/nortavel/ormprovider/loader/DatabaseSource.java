package me.nortavel.ormprovider.loader;

import java.util.List;

/**
 * All rows of a table, with the relations the loader includes.
 */
class DatabaseSource<T> implements DataSource<List<T>> {
    final EntityLoader<T> loader;

    DatabaseSource(EntityLoader<T> loader) {
        this.loader = loader;
    }

    @Override
    public List<T> load() {
        return loader.list();
    }
}
