/*
 * Changes data rather than schema: it rewrites tf_app_id on the matching users rows, then logs
 * database version 80.
 */
package nl.selvoto.travelkit.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class UsersAppIdMigration implements Runnable
{
    private SQLiteDatabase database;

    public UsersAppIdMigration(final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database)
    {
        this.database = database;
    }

    @Override
    public void run() {
        ContentValues values = new ContentValues();
        values.put("tf_app_id", "YOUR_APP_ID");
        // Only rows whose tf_account_id and tf_app_id both equal the bound literals are changed,
        // with the two ? placeholders filled in array order. If no row matches, update changes
        // nothing and raises no error.
        database.update("users", values, "tf_account_id = ? AND tf_app_id = ?", new String[] { "YOUR_ACCOUNT_ID", "YOUR_PREVIOUS_APP_ID"});
        Logger.log(UsersAppIdMigration.class.getSimpleName(), "completed migration to database version 80");
    }
}
