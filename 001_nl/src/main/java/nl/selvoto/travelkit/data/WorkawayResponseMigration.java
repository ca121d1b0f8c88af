/*
 * Creates a response table with text mType, mText and mReference columns, then logs database
 * version 69.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class WorkawayResponseMigration implements Runnable
{
	private SQLiteDatabase database;
	
	public WorkawayResponseMigration( final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database )
	{
		this.database = database;
	}
	
	@Override
	public void run() {
		String sql = "CREATE TABLE workaway_response (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"deleted_at INTEGER, " +
				"local_id INTEGER, " +
				"synchronized_id INTEGER DEFAULT 0, " +
				"mType TEXT, " +
				"mText TEXT, " +
				"mReference TEXT" +
				");";
		// synchronized_id defaults to 0 for rows inserted without it; the CREATE throws if the
		// table already exists.
		database.execSQL(sql);

		Logger.log(StopsStringIdMigration.class.getSimpleName(), "completed migration to database version 69");

	}
}
