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
        // key is passed to firstWhere as given, null included.
        return (T) this.source.firstWhere(key);
    }
}
