/*
 * Creates an empty email registrations table that holds an email address and a subscribed flag per
 * row, then logs database version 72.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class EmailRegistrationsMigration implements Runnable {
    private SQLiteDatabase database;

    public EmailRegistrationsMigration( final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database ) {
        this.database = database;
    }

    @Override
    public void run() {
        // AUTOINCREMENT stops SQLite from reusing the _id of a deleted row; subscribed is an
        // INTEGER because SQLite has no boolean type.
        String sql = "CREATE TABLE gbb_email_registrations (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "local_id INTEGER, " +
                "synchronized_id INTEGER, "+
                "deleted_at INTEGER, " +
                "email TEXT, " +
                "subscribed INTEGER" +
                ");";
        // The statement has no IF NOT EXISTS, so it throws if the table is already there.
        database.execSQL(sql);
        Logger.log(EmailRegistrationsMigration.class.getSimpleName(), "completed migration to database version 72");
    }
}
