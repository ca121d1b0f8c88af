/*
 * Adds an integer is_favorite column to trips and logs database version 64.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class TripsFavoriteMigration implements Runnable {
	private SQLiteDatabase database;

	public TripsFavoriteMigration(final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database) {
		this.database = database;
	}

	@Override
	public void run() {
		// No DEFAULT is given, so trips that already exist have NULL, not 0, in is_favorite.
		database.execSQL("ALTER TABLE trips ADD COLUMN is_favorite INTEGER;");
		Logger.log(TripsFavoriteMigration.class.getSimpleName(), "completed migration to database version 64");
	}
}
