/*
 * Adds a text mWarnings column to trips and logs database version 100.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

// Migration 100
public class TripsWarningsMigration implements Runnable {
    private final SQLiteDatabase database;

    public TripsWarningsMigration(final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public void run() {
        // Existing trips start with NULL in mWarnings. If the ALTER throws, for example because
        // the column already exists, no log line is written.
        database.execSQL("ALTER TABLE trips ADD COLUMN mWarnings TEXT;");
        Logger.log(TripsWarningsMigration.class.getSimpleName(), "completed migration to database version 100");
    }
}
