/*
 * Adds an integer is_favorite column to trip_legs and logs database version 76.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class TripLegsFavoriteMigration implements Runnable {
    private SQLiteDatabase database;

    public TripLegsFavoriteMigration(final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public void run() {
        // No DEFAULT is given, so trip legs that already exist hold NULL for is_favorite, not 0;
        // the statement throws if the column is already present.
        database.execSQL("ALTER TABLE trip_legs ADD COLUMN is_favorite INTEGER;");
        Logger.log(TripsFavoriteMigration.class.getSimpleName(), "completed migration to database version 76");
    }
}
