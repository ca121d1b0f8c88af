/*
 * Brings the database to version 95 by adding an mInterchanges INTEGER column to trips.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class TripInterchangesMigration95 implements Runnable {
    private final SQLiteDatabase database;

    public TripInterchangesMigration95(Context context, DatabaseHelper dbHelper, SQLiteDatabase db) {
        this.database = db;
    }

    @Override
    public void run() {
        // No default is given, so existing trip rows read NULL for mInterchanges.
        this.database.execSQL("ALTER TABLE trips ADD COLUMN mInterchanges INTEGER;");
        Logger.log(TripInterchangesMigration95.class.getSimpleName(), "completed migration to database version 95");
    }
}
