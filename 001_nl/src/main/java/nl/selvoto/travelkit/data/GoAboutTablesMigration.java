/*
 * Creates two tables: a links table of text fields, and an access-token table holding a token, its
 * type and a logged-in flag. It then logs database version 81. Both tables carry the bookkeeping
 * columns these migrations share: an autoincrement _id, local_id, synchronized_id, deleted_at and
 * deleted_at_timeZoneId.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class GoAboutTablesMigration implements Runnable
{
    private SQLiteDatabase database;

    public GoAboutTablesMigration(final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database)
    {
        this.database = database;
    }

    @Override
    public void run() {
        // Neither CREATE has IF NOT EXISTS, so each one throws if its table already exists, and
        // the statements after it do not run.
        database.execSQL("CREATE TABLE go_about_links (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "local_id INTEGER, " +
                "synchronized_id INTEGER, " +
                "deleted_at INTEGER, " +
                "deleted_at_timeZoneId INTEGER, " +
                "mVersion TEXT, " +
                "mAuthorization TEXT, " +
                "mToken TEXT, " +
                "mSelf TEXT" +
                "mCurrentLocation TEXT, " +
                "mFeedback TEXT, " +
                "mGeocoder TEXT, " +
                "mGeodecoder TEXT, " +
                "mPasswordReset TEXT, " +
                "mPlan TEXT, " +
                "mRegistration TEXT);");

        // mLoggedIn is stored as an INTEGER flag because SQLite has no boolean type; nothing in
        // either table links a token row to a links row.
        database.execSQL("CREATE TABLE go_about_access_token (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "local_id INTEGER, " +
                "synchronized_id INTEGER, " +
                "deleted_at INTEGER, " +
                "deleted_at_timeZoneId INTEGER, " +
                "mAccessToken TEXT, " +
                "mTokenType TEXT, " +
                "mLoggedIn INTEGER);");

        Logger.log(GoAboutTablesMigration.class.getSimpleName(), "completed migration to database version 81");
    }
}
