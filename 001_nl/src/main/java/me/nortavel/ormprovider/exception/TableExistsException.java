/*
 * ProviderException for a table that already exists, carrying the same "Could not …" message and
 * optional cause.
 */
package me.nortavel.ormprovider.exception;

import me.nortavel.ormprovider.meta.MetaTable;

public class TableExistsException extends ProviderException {
    public TableExistsException(MetaTable<?> table, String action) {
        super(table, action);
    }

    public TableExistsException(MetaTable<?> table, String action, Throwable cause) {
        super(table, action, cause);
    }
}
