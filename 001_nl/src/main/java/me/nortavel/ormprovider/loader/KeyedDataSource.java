package me.nortavel.ormprovider.loader;

class KeyedDataSource<T> implements DataSource<T> {
    final ResultQuery source;
    final String key;

    KeyedDataSource(ResultQuery source, String key) {
        this.source = source;
        this.key = key;
    }

    @Override
    public T load() {
        // The key names the relations, which the query includes already.
        return (T) this.source.first();
    }
}
