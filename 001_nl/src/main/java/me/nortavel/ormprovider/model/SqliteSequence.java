package me.nortavel.ormprovider.model;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;

/**
 * SQLite's own table of the last AUTOINCREMENT value per table; its rows are read by rowid.
 */
@NotifyOnChange(table = "sqlite_sequence", mayAlreadyExist = true)
public class SqliteSequence {
    @Column(name = "rowid", primaryKey = true)
    private long mId;
}
