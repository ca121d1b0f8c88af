package me.nortavel.ormprovider.model;

import me.nortavel.ormprovider.annotation.NotifyOnChange;

/**
 * SQLite's own table of the schema: one row per table, index, view and trigger.
 */
@NotifyOnChange(table = "sqlite_master", mayAlreadyExist = true)
public class SqliteMaster {
}
