/*
 * Adds the mFullName column to users only when the table's stored CREATE statement contains the
 * text full_name, then logs database version 77. It reads that statement from sqlite_master, so
 * the check sees the schema exactly as SQLite recorded it.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class UsersFullNameCheckMigration implements Runnable {
    private final Context context;
    private SQLiteDatabase database;

    public UsersFullNameCheckMigration(final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database) {
        this.context = context;
        this.database = database;
    }

    @Override
    public void run() {
        // The name is bound as a parameter; if several rows matched, the loop below would keep the
        // sql of the last one read.
        Cursor cursor = database.rawQuery("SELECT * FROM sqlite_master WHERE name = ?", new String[]{"users"});

        String columnSql = null;

        if (cursor.moveToFirst()) {
            do {
                // If the sql column is NULL or no row is found, columnSql stays null and the ALTER
                // is skipped.
                columnSql = cursor.getString(cursor.getColumnIndex("sql"));
            } while (cursor.moveToNext());
        }
        cursor.close();

        // The users table definition still has the full_name column
        if (columnSql != null && columnSql.contains("full_name")) {
            // contains is a plain substring test, so a definition with a column named
            // old_full_name would also match and trigger this ALTER.
            database.execSQL("ALTER TABLE users ADD COLUMN mFullName TEXT;");
        }

        Logger.log(StopsStringIdMigration.class.getSimpleName(), "completed migration to database version 77");
    }
}
