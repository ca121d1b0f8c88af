/*
 * Adds an integer planned column to the disturbances table, then logs that database version 65 is
 * reached.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class DisturbancesPlannedMigration implements Runnable {
	private SQLiteDatabase database;

	public DisturbancesPlannedMigration(final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database) {
		this.database = database;
	}

	@Override
	public void run() {
		// SQLite gives existing rows NULL in the new column, because no DEFAULT is given; execSQL
		// throws if the table is missing or already has planned.
		database.execSQL("ALTER TABLE gvb_disturbances ADD COLUMN planned INTEGER;");
		Logger.log(DisturbancesPlannedMigration.class.getSimpleName(), "completed migration to database version 65");
	}
}
