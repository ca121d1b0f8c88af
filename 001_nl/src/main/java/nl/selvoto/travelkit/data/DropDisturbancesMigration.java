/*
 * Drops the disturbances table with all of its rows, then logs that database version 78 is
 * reached.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class DropDisturbancesMigration implements Runnable {
    private SQLiteDatabase database;

    public DropDisturbancesMigration(final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public void run() {
        // The statement has no IF EXISTS, so SQLite raises an error when the table is absent, and
        // the log line is then never written.
        database.execSQL("DROP TABLE gvb_disturbances;");
        Logger.log(DropDisturbancesMigration.class.getSimpleName(), "completed migration to database version 78");
    }
}
