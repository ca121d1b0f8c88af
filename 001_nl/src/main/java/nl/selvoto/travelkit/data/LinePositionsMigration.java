/*
 * Creates the line_positions table, with REAL mLat and mLng coordinates, a text line planning
 * number and a modified date per row, then logs database version 79.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class LinePositionsMigration implements Runnable
{
    private SQLiteDatabase database;

    public LinePositionsMigration(final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database)
    {
        this.database = database;
    }

    @Override
    public void run() {
        // mModifiedDate is paired with mModifiedDate_timeZoneId, just as deleted_at is paired with
        // deleted_at_timeZoneId; the CREATE throws if the table exists.
        database.execSQL("CREATE TABLE line_positions (_id INTEGER PRIMARY KEY AUTOINCREMENT, local_id INTEGER, synchronized_id INTEGER, deleted_at INTEGER, deleted_at_timeZoneId INTEGER, mLng REAL, mLat REAL, mLinePlanningNumber TEXT, mModifiedDate INTEGER, mModifiedDate_timeZoneId INTEGER);");
        Logger.log(LinePositionsMigration.class.getSimpleName(), "completed migration to database version 79");
    }
}
