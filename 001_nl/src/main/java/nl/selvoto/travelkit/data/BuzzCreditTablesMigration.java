/*
 * Creates the two local SQLite tables for claims and partners as one migration step and logs when
 * it is done. Only the database handle passed in is kept; the step is a Runnable so the caller
 * decides when `run()` executes.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

/**
 * Migration created to add the bc_* tables.
 */
public class BuzzCreditTablesMigration implements Runnable {

    private final SQLiteDatabase database;

    /**
     * The context and helper are accepted to fit the caller's constructor shape, but only the open
     * database is stored and used.
     */
    public BuzzCreditTablesMigration(final Context context, final DatabaseHelper travelkitDbHelper, final SQLiteDatabase databaseInstance) {
        this.database = databaseInstance;
    }

    @Override
    public void run() {

        // Both tables start with the same bookkeeping columns (_id, local_id, synchronized_id,
        // deleted_at, deleted_at_timeZoneId); mPartner_id holds a partner id but has no
        // foreign-key constraint.
        database.execSQL("CREATE TABLE bc_claims (_id INTEGER PRIMARY KEY AUTOINCREMENT, local_id INTEGER, synchronized_id INTEGER, deleted_at INTEGER, deleted_at_timeZoneId INTEGER, mTitle TEXT, mCredits INTEGER NOT NULL, mType TEXT, mUuid TEXT, mPartner_id INTEGER, mUrl TEXT, mCode TEXT, mAction TEXT, mPurchased INTEGER);");
        database.execSQL("CREATE TABLE bc_partners (_id INTEGER PRIMARY KEY AUTOINCREMENT, local_id INTEGER, synchronized_id INTEGER, deleted_at INTEGER, deleted_at_timeZoneId INTEGER, mTitle TEXT, mUrl TEXT, mLogo INTEGER, mDescription TEXT);");

        Logger.debug(BuzzCreditTablesMigration.class.getSimpleName(), "completed migration to database version 91");
    }

}
