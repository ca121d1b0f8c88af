/*
 * Makes no change to the database: run only writes a log line, and the constructor keeps none of
 * its three arguments.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;

public class DummyMigration implements Runnable {
	public DummyMigration(final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database) {	}

	@Override
	public void run() {
		Logger.log(DummyMigration.class.getSimpleName(), "completed dummy migration to database");
	}
}
