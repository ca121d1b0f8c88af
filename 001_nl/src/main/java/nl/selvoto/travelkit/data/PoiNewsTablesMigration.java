/*
 * Creates poi_categories, newsitems and newsitemimages from hand-written SQL. It then drops and
 * recreates the POI table, using SQL that MetaTable generates from the POI model class, and logs
 * database version 63. The three new tables share the _id, local_id, synchronized_id and
 * deleted_at columns, and synchronized_id defaults to 0 in each. Rows in newsitemimages point to a
 * news item through news_item_id, which has no foreign key constraint.
 */
package nl.selvoto.travelkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import me.nortavel.ormprovider.DatabaseHelper;
import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormprovider.meta.MetaTable;

import nl.selvoto.travelkit.model.POI;

public class PoiNewsTablesMigration implements Runnable {
	private static final String logTag = PoiNewsTablesMigration.class.getSimpleName();

	private SQLiteDatabase database;

	public PoiNewsTablesMigration(final Context context, final DatabaseHelper databaseHelper, final SQLiteDatabase database) {
		this.database = database;
	}

	@Override
	public void run() {
		// The sql variable is reused for each statement; none of the three has IF NOT EXISTS, so
		// each CREATE throws if its table is already present.
		String sql = "CREATE TABLE poi_categories (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"deleted_at INTEGER, " +
				"local_id INTEGER, " +
				"synchronized_id INTEGER DEFAULT 0, " +
				"name TEXT, " +
				"alias TEXT, " +
				"icon TEXT, " +
				"annotation TEXT, " +
				"sortIndex INTEGER" +
				");";
		database.execSQL(sql);

		sql = "CREATE TABLE newsitems (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"local_id INTEGER, " +
				"synchronized_id INTEGER DEFAULT 0, " +
				"deleted_at INTEGER, " +
				"title TEXT, " +
				"image_small_url TEXT, " +
				"image_medium_url TEXT, " +
				"text TEXT, " +
				"source_url TEXT, " +
				"breaking INTEGER, " +
				"created_timestamp INTEGER, " +
				"updated_timestamp INTEGER" +
				");";
		database.execSQL(sql);

		sql = "CREATE TABLE newsitemimages (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"local_id INTEGER, " +
				"synchronized_id INTEGER DEFAULT 0, " +
				"deleted_at INTEGER, " +
				"image_medium_url TEXT, " +
				"image_large_url TEXT, " +
				"title TEXT, " +
				"description TEXT, " +
				"source TEXT, " +
				"news_item_id INTEGER" +
				");";
		database.execSQL(sql);

		// The drop comes first so the generated CREATE meets no existing table; every stored POI
		// row is removed along with it.
		database.execSQL(MetaTable.forClass(POI.class).getDropTableSql());
		database.execSQL(MetaTable.forClass(POI.class).getCreateTableSql());

		Logger.log(logTag, "completed migration to database version 63");
	}
}
