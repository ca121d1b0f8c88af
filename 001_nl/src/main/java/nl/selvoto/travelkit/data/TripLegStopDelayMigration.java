/*
 * Adds a delay column to trip_leg_stops and logs database version 83.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class TripLegStopDelayMigration implements Runnable
{
    private SQLiteDatabase database;

    public TripLegStopDelayMigration(final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database)
    {
        this.database = database;
    }

    @Override
    public void run() {
        // delay is declared TEXT rather than INTEGER, so SQLite keeps values with text affinity;
        // existing rows start with NULL.
        database.execSQL("ALTER TABLE trip_leg_stops ADD COLUMN delay TEXT;");
      Logger.log(TripLegStopDelayMigration.class.getSimpleName(), "completed migration to database version 83");
    }
}
