/*
 * Data source that loads one entity by id through the given EntityLoader and casts it to the
 * caller's type.
 */
package me.nortavel.ormprovider.loader;

class ItemDataSource<T> implements DataSource<T> {
    final ItemLoader loader;
    final EntityLoader helper;
    final long id;

    ItemDataSource(ItemLoader loader, EntityLoader helper, long id) {
        this.loader = loader;
        this.helper = helper;
        this.id = id;
    }

    @Override
    public T load() {
        return (T) this.helper.findById(id);
    }
}
