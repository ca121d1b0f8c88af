/*
 * Runnable schema step that drops file_requests and creates it again with an autoincrement key,
 * local and synced ids, deletion time and zone, remote file name, the owning object's local id, id
 * and class name, a file identifier, MIME type and sync field name. Existing rows are lost.
 */
package me.nortavel.ormsync.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class CreateFileRequestsMigration implements Runnable {
    private final Context context;
    private final SQLiteDatabase database;

    public CreateFileRequestsMigration(Context context, DatabaseHelper dbHelper, SQLiteDatabase database) {
        this.context = context;
        this.database = database;
    }

    /**
     * The drop has no IF EXISTS, so the table must already exist when this runs, and the new table
     * starts empty.
     */
    @Override
    public void run() {

        // destructive update: the table is dropped and recreated with the new schema
        database.execSQL("DROP TABLE file_requests;");

        database.execSQL("CREATE TABLE file_requests (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "local_id INTEGER, " +
                "synchronized_id INTEGER, " +
                "deleted_at INTEGER, " +
                "deleted_at_timeZoneId INTEGER, " +
                "remote_file_name TEXT, " +

                "o_local_object_id INTEGER, " +
                "o_object_id INTEGER, " +
                "o_object_class_name TEXT, " +

                "unique_file_identifier TEXT, " +
                "mime_type TEXT, " +
                "mSyncFieldName TEXT);");

        Logger.debug(CreateFileRequestsMigration.class.getSimpleName(), "completed migration to database");
    }
}
