/*
 * Brings the database to version 93 by creating three tables: green_stops, green_walks and
 * green_walk_green_stops. Each starts with the same _id, local_id, synchronized_id and deleted_at
 * columns as the other tables these migrations create.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class GreenTablesMigration93 implements Runnable {
    private final SQLiteDatabase database;

    public GreenTablesMigration93(Context context, DatabaseHelper dbHelper, SQLiteDatabase db) {
        this.database = db;
    }

    @Override
    public void run() {
        database.execSQL("CREATE TABLE green_stops (_id INTEGER PRIMARY KEY AUTOINCREMENT, local_id INTEGER, synchronized_id INTEGER, deleted_at INTEGER, deleted_at_timeZoneId INTEGER, mTitle TEXT, mRegion TEXT, mLatitude REAL, mLongitude REAL, mLineRoute TEXT, mBigtimetable INTEGER, mFrequency TEXT, mLines TEXT);");
        database.execSQL("CREATE TABLE green_walks (_id INTEGER PRIMARY KEY AUTOINCREMENT, local_id INTEGER, synchronized_id INTEGER, deleted_at INTEGER, deleted_at_timeZoneId INTEGER, mTitle TEXT, mLength INTEGER, mTypeOfEnvironment TEXT, mSignposted TEXT, mStartArea TEXT, mRegion TEXT, mSuitableForDisabled TEXT, mDescription TEXT);");
        // This is the link table between walks and stops, holding mGreenWalk_id and mGreenStop_id.
        // No foreign key or unique constraint is declared, so SQLite itself does not reject
        // dangling or repeated pairs.
        database.execSQL("CREATE TABLE green_walk_green_stops (_id INTEGER PRIMARY KEY AUTOINCREMENT, local_id INTEGER, synchronized_id INTEGER, deleted_at INTEGER, deleted_at_timeZoneId INTEGER, mGreenWalk_id INTEGER, mGreenStop_id INTEGER);");
        Logger.log(GreenTablesMigration93.class.getSimpleName(), "completed migration to database version 93");
    }
}
