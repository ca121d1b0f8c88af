/*
 * Creates the table for the WalkingRoute model with CREATE SQL that MetaTable generates from the
 * class, then logs database version 71.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormprovider.meta.MetaTable;

import nl.selvoto.travelkit.model.WalkingRoute;

public class WalkingRouteMigration implements Runnable
{	
	private SQLiteDatabase database;
	
	public WalkingRouteMigration( final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database )
	{
		this.database = database;
	}
	
	@Override
	public void run() {
		// The columns come from the WalkingRoute class as it is at run time, not from a fixed
		// list, so changing that class changes what this step creates.
		database.execSQL(MetaTable.forClass(WalkingRoute.class).getCreateTableSql());

		Logger.log(WalkingRouteMigration.class.getSimpleName(), "completed migration to database version 71");

	}
}
