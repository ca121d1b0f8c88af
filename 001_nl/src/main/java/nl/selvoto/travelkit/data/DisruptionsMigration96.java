/*
 * Brings the database to version 96 by creating the disruptions table and replacing the old
 * subscription table with a new subscriptions table. run issues the three statements in order and
 * then logs completion.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class DisruptionsMigration96 implements Runnable {
    private final SQLiteDatabase database;

    /**
     * Only the database handle is kept. The constructor takes the same three arguments as every
     * other migration that TravelkitProvider builds.
     */
    public DisruptionsMigration96(Context context, DatabaseHelper dbHelper, SQLiteDatabase db) {
        this.database = db;
    }

    @Override
    public void run() {
        database.execSQL("CREATE TABLE disruptions (_id INTEGER PRIMARY KEY AUTOINCREMENT, local_id INTEGER, synchronized_id INTEGER, deleted_at INTEGER, deleted_at_timeZoneId INTEGER, mCode TEXT, mAssetType TEXT, mStartTime INTEGER, mEndTime INTEGER, mTitle TEXT, mDescription TEXT, mVersion INTEGER, mExternalId INTEGER, line_id INTEGER);");
        // DROP TABLE without IF EXISTS throws if subscription is missing, and its rows are
        // discarded rather than copied into subscriptions. Inside TravelkitProvider's per-step
        // transaction, such a failure rolls back the disruptions table created just before.
        database.execSQL("DROP TABLE subscription;");
        database.execSQL("CREATE TABLE subscriptions (_id INTEGER PRIMARY KEY AUTOINCREMENT, local_id INTEGER, synchronized_id INTEGER, deleted_at INTEGER, deleted_at_timeZoneId INTEGER, mRemoteId INTEGER, mAssetType TEXT, mCode TEXT, mNotifyStart INTEGER, mEnabled INTEGER, mNotifyEnd INTEGER, mMon INTEGER, mTue INTEGER, mWed INTEGER, mThu INTEGER, mFri INTEGER, mSat INTEGER, mSun INTEGER);");
        Logger.log(DisruptionsMigration96.class.getSimpleName(), "completed migration to database version 96");
    }
}
