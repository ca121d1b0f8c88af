/*
 * Adds a text string_id column to stops, then empties the table, and logs database version 66.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class StopsStringIdMigration implements Runnable {
	private SQLiteDatabase database;

	public StopsStringIdMigration(final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database) {
		this.database = database;
	}

	@Override
	public void run() {
		database.execSQL("ALTER TABLE stops ADD COLUMN string_id TEXT;");
		// Deleting every row after the ALTER leaves no stop with a NULL string_id; the table and
		// its new column remain, and only the data is cleared.
		database.execSQL("DELETE FROM stops;");
		Logger.log(StopsStringIdMigration.class.getSimpleName(), "completed migration to database version 66");
	}
}
