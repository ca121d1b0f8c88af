/*
 * Adds a text mCurrentLocation column to the links table and logs database version 86, whether or
 * not the column was added.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class GoAboutLocationMigration implements Runnable
{
    private SQLiteDatabase database;

    public GoAboutLocationMigration(final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database)
    {
        this.database = database;
    }

    @Override
    public void run() {
        // Any exception from the ALTER, such as SQLite refusing a column that already exists, is
        // printed to standard output and swallowed, so run does not fail here.
        try {
            database.execSQL("ALTER TABLE go_about_links ADD COLUMN mCurrentLocation TEXT;");
        } catch (Exception exception){
            System.out.println(exception);
        }
        Logger.log(GoAboutLocationMigration.class.getSimpleName(), "completed migration to database version 86");
    }
}
