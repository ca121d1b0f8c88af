/*
 * Replaces the ticket table with an empty table of fixed columns by dropping it and creating it
 * again, then logs database version 70.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class TicketTableMigration implements Runnable {
    private SQLiteDatabase database;

    public TicketTableMigration(final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public void run() {
        // Dropping first discards every stored ticket and lets the CREATE succeed. The DROP throws
        // if there is no ticket table to remove.
        database.execSQL("DROP TABLE veolia_ticket;");
        // occurred_on and inserted_on are INTEGER columns, while date and the three trip ids are
        // TEXT.
        database.execSQL("CREATE TABLE veolia_ticket (_id INTEGER PRIMARY KEY AUTOINCREMENT, local_id INTEGER, synchronized_id INTEGER, deleted_at INTEGER, occurred_on INTEGER, status TEXT, memo TEXT, call_type_id INTEGER, caller_id INTEGER, channel TEXT, description TEXT, inserted_on INTEGER, type TEXT, trip_area_id TEXT, date TEXT, trip_line_id TEXT, trip_stop_end_id TEXT, trip_stop_start_id TEXT, user_id INTEGER);");
        Logger.log(TicketTableMigration.class.getSimpleName(), "completed migration to database version 70");
    }
}
