/*
 * Adds three text columns to planner_requests and an mHref text column to travel_locations, then
 * logs database version 82.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class PlannerRequestsHrefMigration implements Runnable {
    private SQLiteDatabase database;

    public PlannerRequestsHrefMigration(final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database) {
        this.database = database;
    }

    @Override
    public void run() {
        // SQLite adds only one column per ALTER TABLE, hence four statements. They run in order,
        // and an exception in one stops the statements after it.
        database.execSQL("ALTER TABLE planner_requests ADD COLUMN mFromHref TEXT;");
        database.execSQL("ALTER TABLE planner_requests ADD COLUMN mToHref TEXT;");
        database.execSQL("ALTER TABLE planner_requests ADD COLUMN mToken TEXT;");
        database.execSQL("ALTER TABLE travel_locations ADD COLUMN mHref TEXT;");


        Logger.log(PlannerRequestsHrefMigration.class.getSimpleName(), "completed migration to database version 82");
    }
}
