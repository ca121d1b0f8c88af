/*
 * Brings the database to version 94 by creating the gcm_notifications table and adding three
 * columns to users.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class GcmNotificationsMigration94 implements Runnable {
    private final SQLiteDatabase database;

    public GcmNotificationsMigration94(Context context, DatabaseHelper dbHelper, SQLiteDatabase db) {
        this.database = db;
    }

    @Override
    public void run() {
        this.database.execSQL("CREATE TABLE gcm_notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, local_id INTEGER, synchronized_id INTEGER, deleted_at INTEGER, deleted_at_timeZoneId INTEGER, mTitle TEXT, mContent TEXT, mContentHtml TEXT, mCreatedAt INTEGER, mCreatedAt_timeZoneId INTEGER, mImageUrl TEXT);");
        // The two INTEGER columns get DEFAULT 0, so existing user rows read 0. mGcmRegistrationId
        // has no default, so it is NULL for those rows.
        this.database.execSQL("ALTER TABLE users ADD COLUMN mRemoteId INTEGER DEFAULT 0;");
        this.database.execSQL("ALTER TABLE users ADD COLUMN mNotificationConfigId INTEGER DEFAULT 0;");
        this.database.execSQL("ALTER TABLE users ADD COLUMN mGcmRegistrationId TEXT;");
        Logger.log(GcmNotificationsMigration94.class.getSimpleName(), "completed migration to database version 94");
    }
}
