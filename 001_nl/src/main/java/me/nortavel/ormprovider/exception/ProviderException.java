package me.nortavel.ormprovider.exception;

import me.nortavel.ormprovider.meta.MetaTable;

/**
 * An operation on a table that could not be done.
 */
public class ProviderException extends RuntimeException {
    public ProviderException(MetaTable<?> table, String action) {
        this(table, action, null);
    }

    public ProviderException(MetaTable<?> table, String action, Throwable cause) {
        super("Could not " + action + " (table " + table.getTableName() + ")", cause);
    }
}
