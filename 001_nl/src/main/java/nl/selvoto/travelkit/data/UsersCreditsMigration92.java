/*
 * Brings the database to version 92 by adding five INTEGER columns to users. Existing rows take
 * each column's default.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class UsersCreditsMigration92 implements Runnable {
    private final SQLiteDatabase database;

    public UsersCreditsMigration92(Context context, DatabaseHelper dbHelper, SQLiteDatabase db) {
        this.database = db;
    }

    @Override
    public void run() {
        this.database.execSQL("ALTER TABLE users ADD COLUMN mBuzzAndCreditsTermsAccepted INTEGER DEFAULT 0;");
        // mCredits is the only column here that defaults to -1. The other four default to 0, so
        // existing users get -1 credits and 0 in the rest.
        this.database.execSQL("ALTER TABLE users ADD COLUMN mCredits INTEGER DEFAULT -1;");
        this.database.execSQL("ALTER TABLE users ADD COLUMN mSpentCredits INTEGER DEFAULT 0;");
        this.database.execSQL("ALTER TABLE users ADD COLUMN mLanbetecTracking INTEGER DEFAULT 0;");
        this.database.execSQL("ALTER TABLE users ADD COLUMN mLanbetecAccountLoaded INTEGER DEFAULT 0;");
        Logger.log(UsersCreditsMigration92.class.getSimpleName(), "completed migration to database version 92");
    }
}
