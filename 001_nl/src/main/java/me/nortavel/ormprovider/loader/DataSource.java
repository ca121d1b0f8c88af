package me.nortavel.ormprovider.loader;

/**
 * Loads the data of an ItemLoader or ListLoader; called off the main thread.
 */
public interface DataSource<T> {
    T load();
}
