/*
 * Adds an integer column for distance travelled to users and logs database version 73.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class UsersDistanceMigration implements Runnable
{
    private SQLiteDatabase database;

    public UsersDistanceMigration(final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database)
    {
        this.database = database;
    }

    @Override
    public void run() {
        // No DEFAULT is given, so users already stored get NULL, not 0, for distance travelled.
        database.execSQL("ALTER TABLE users ADD COLUMN gbb_distance_travelled INTEGER;");
        Logger.log(UsersDistanceMigration.class.getSimpleName(), "completed migration to database version 73");
    }
}
