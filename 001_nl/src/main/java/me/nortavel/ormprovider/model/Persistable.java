package me.nortavel.ormprovider.model;

/**
 * A model stored as a table row, identified by its _id.
 */
public interface Persistable {
    long getId();
}
