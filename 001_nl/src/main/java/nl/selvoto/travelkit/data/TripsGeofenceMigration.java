/*
 * Adds an integer mGeofenceEnabled column to trips and logs database version 85.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class TripsGeofenceMigration implements Runnable
{
    private SQLiteDatabase database;

    public TripsGeofenceMigration(final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database)
    {
        this.database = database;
    }

    @Override
    public void run() {
        // Existing trips get NULL in mGeofenceEnabled; the statement throws if the column is
        // already present, and the log line is then skipped.
        database.execSQL("ALTER TABLE trips ADD COLUMN mGeofenceEnabled INTEGER;");
        Logger.log(TripsGeofenceMigration.class.getSimpleName(), "completed migration to database version 85");
    }
}
