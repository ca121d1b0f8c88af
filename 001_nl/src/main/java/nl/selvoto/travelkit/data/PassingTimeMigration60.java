/*
 * Creates the passing_time table through TableCreator.createTable, passing the CREATE statement,
 * the table name and the column names hour and minute. TravelkitProvider registers this step under
 * version key 61.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormprovider.util.TableCreator;

public class PassingTimeMigration60 implements Runnable {
    private static final String logTag = PassingTimeMigration60.class.getSimpleName();
    private final SQLiteDatabase database;

    public PassingTimeMigration60(Context context, DatabaseHelper dbHelper, SQLiteDatabase db) {
        this.database = db;
    }

    @Override
    public void run() {
        String[] passingTimeIndexColumns = new String[]{"hour", "minute"};
        // Unlike most tables in these migrations, synchronized_id here has DEFAULT 0, so inserts
        // that omit it store 0 instead of NULL.
        TableCreator.createTable(this.database, "CREATE TABLE passing_time (_id INTEGER PRIMARY KEY AUTOINCREMENT, stop_id INTEGER, legend TEXT, local_id INTEGER, deleted_at INTEGER, synchronized_id INTEGER DEFAULT 0, line_id INTEGER, date INTEGER);", "passing_time", passingTimeIndexColumns);
        Logger.log(logTag, "completed migration to database version 60");
    }
}
