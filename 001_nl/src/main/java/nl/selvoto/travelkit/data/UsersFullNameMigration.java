/*
 * Adds a text mFullName column to users without checking the schema first, then logs database
 * version 68.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class UsersFullNameMigration implements Runnable {
	private SQLiteDatabase database;

	public UsersFullNameMigration( final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database )
	{
		this.database = database;
	}

	@Override
	public void run() {
		// SQLite cannot add a column twice, so this throws if users already has mFullName.
		database.execSQL("ALTER TABLE users ADD COLUMN mFullName TEXT;");
		Logger.log(StopsStringIdMigration.class.getSimpleName(), "completed migration to database version 68");
	}
}
