/*
 * Adds a text tf_customer_id column to users and logs database version 67.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class UsersTfCustomerIdMigration implements Runnable
{
	private SQLiteDatabase database;
	
	public UsersTfCustomerIdMigration( final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database )
	{
		this.database = database;
	}
	
	@Override
	public void run() {
		// The column is declared TEXT, so SQLite stores values with text affinity; existing users
		// start with NULL.
		database.execSQL("ALTER TABLE users ADD COLUMN tf_customer_id TEXT;");
		Logger.log(UsersTfCustomerIdMigration.class.getSimpleName(), "completed migration to database version 67");
	}
}
