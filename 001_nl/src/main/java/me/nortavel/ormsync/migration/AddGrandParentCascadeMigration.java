/*
 * Runnable schema step that adds a nullable integer column, grand_parent_cascade_mutation_id, to
 * client_mutations and logs when done. Only the database argument is used.
 */
package me.nortavel.ormsync.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class AddGrandParentCascadeMigration implements Runnable {
    private final Context context;
    private final SQLiteDatabase database;

    public AddGrandParentCascadeMigration(Context context, DatabaseHelper dbHelper, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
    }

    @Override
    public void run() {
        // SQLite rejects a duplicate column name, so this must run once per database.
        database.execSQL(
                "ALTER TABLE client_mutations ADD COLUMN grand_parent_cascade_mutation_id INTEGER;"
        );
        Logger.debug(AddGrandParentCascadeMigration.class.getSimpleName(), "completed migration to database");
    }
}
