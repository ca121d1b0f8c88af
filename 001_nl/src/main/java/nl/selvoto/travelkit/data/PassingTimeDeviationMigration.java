/*
 * Adds an integer mDeviation column to passing_time and logs database version 84.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class PassingTimeDeviationMigration implements Runnable
{
    private SQLiteDatabase database;

    public PassingTimeDeviationMigration(final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database)
    {
        this.database = database;
    }

    @Override
    public void run() {
        // No DEFAULT is given, so passing_time rows that already exist hold NULL for mDeviation,
        // not 0.
        database.execSQL("ALTER TABLE passing_time ADD COLUMN mDeviation INTEGER;");
        Logger.log(PassingTimeDeviationMigration.class.getSimpleName(), "completed migration to database version 84");
    }
}
