/*
 * Adds an integer poi_id column to travel_locations and logs database version 74.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class TravelLocationsPoiMigration implements Runnable
{
    private SQLiteDatabase database;

    public TravelLocationsPoiMigration(final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database)
    {
        this.database = database;
    }

    @Override
    public void run() {
        // Existing travel locations get NULL in poi_id. SQLite does not check the value against
        // any POI table, because no REFERENCES clause is given.
        database.execSQL("ALTER TABLE travel_locations ADD COLUMN poi_id INTEGER;");
        Logger.log(TravelLocationsPoiMigration.class.getSimpleName(), "completed migration to database version 74");
    }
}
