/*
 * Rebuilds the ticket, stops and clusters tables by dropping each one and creating it again with a
 * fixed column list, then logs database version 75. All rows in these three tables are lost. The
 * ticket columns match the list used by TicketTableMigration.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class TicketStopsClustersMigration implements Runnable {
    private SQLiteDatabase database;

    public TicketStopsClustersMigration(final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public void run() {
        // Each DROP must come before its CREATE, because CREATE TABLE without IF NOT EXISTS fails
        // on an existing table. A missing table makes the DROP throw and stops the remaining
        // steps.
        database.execSQL("DROP TABLE veolia_ticket;");
        database.execSQL("CREATE TABLE veolia_ticket (_id INTEGER PRIMARY KEY AUTOINCREMENT, local_id INTEGER, synchronized_id INTEGER, deleted_at INTEGER, occurred_on INTEGER, status TEXT, memo TEXT, call_type_id INTEGER, caller_id INTEGER, channel TEXT, description TEXT, inserted_on INTEGER, type TEXT, trip_area_id TEXT, date TEXT, trip_line_id TEXT, trip_stop_end_id TEXT, trip_stop_start_id TEXT, user_id INTEGER);");

        database.execSQL("DROP TABLE stops;");
        // The new stops definition already includes string_id and a travel_location_id, next to
        // REAL lat and lon columns.
        database.execSQL("CREATE TABLE stops (_id INTEGER PRIMARY KEY AUTOINCREMENT, local_id INTEGER, synchronized_id INTEGER, deleted_at INTEGER, code TEXT, string_id TEXT, title TEXT, subtitle TEXT, lat REAL, lon REAL, travel_location_id INTEGER);");

        database.execSQL("DROP TABLE clusters;");
        database.execSQL("CREATE TABLE clusters (_id INTEGER PRIMARY KEY AUTOINCREMENT, local_id INTEGER, synchronized_id INTEGER, deleted_at INTEGER, cluster_id TEXT, latitude REAL, longitude REAL, name TEXT);");

        Logger.log(TicketStopsClustersMigration.class.getSimpleName(), "completed migration to database version 75");
    }
}
