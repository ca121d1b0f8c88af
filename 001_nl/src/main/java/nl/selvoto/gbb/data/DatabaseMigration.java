/*
 * Converts an existing SQLite schema into a new table layout; it runs once as a Runnable over the
 * database handed to the constructor. run() first counts how many of four bookkeeping tables
 * (__meta_table, __meta_column, __auto_migration_history, __abandoned_data) appear in
 * sqlite_master. If any exist, it only rebuilds two tables to move their mId key into _id.
 * Otherwise it creates the four bookkeeping tables, rebuilds a long list of existing tables and
 * creates line_positions. Each rebuild renames the table to [/temp], creates the new definition,
 * copies the rows across and drops [/temp], and the three static helpers supply the SQL fragments
 * spliced into those copy statements.
 */
package nl.selvoto.gbb.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.TimeZone;

import me.nortavel.ormprovider.util.TimeZoneUtils;

/**
 * Holds no state besides the database handle. run() sends its statements straight to that handle,
 * one execSQL at a time, and opens no transaction of its own.
 */
public class DatabaseMigration implements Runnable
{  
   
   /**
    * Handle that every statement runs against; it must be writable, because run() renames,
    * creates, fills and drops tables on it.
    */
   private final SQLiteDatabase database;
   
   /**
    * Only stores the handle; no SQL runs until run() is called.
    */
   public DatabaseMigration(SQLiteDatabase database)
   {
      this.database = database;
   }
   
   /**
    * Chooses one of two migrations from what sqlite_master reports, then executes that branch's
    * statements strictly in order. A SQLException from any execSQL ends the sequence at that
    * statement.
    */
   @Override
   public void run()
   {      
      final boolean isLegacyDatabase;
      // COUNT(*) over sqlite_master, with type bound to 'table' and the four names bound into the
      // IN list. The result is how many of those four tables exist, from 0 to 4; a database
      // holding only __abandoned_data still yields 1.
      final Cursor tableCursor = this.database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name IN (?,?,?,?)", new String[] {"table", "__meta_table", "__meta_column", "__auto_migration_history", "__abandoned_data"});
      try
      {
         // An aggregate COUNT(*) without GROUP BY always returns exactly one row, so moveToFirst
         // has a row to land on even when no table matches.
         tableCursor.moveToFirst();
         // Any non-zero count selects the short path: a count of 1 and a count of 4 both give
         // true, and only 0 gives false.
         isLegacyDatabase = tableCursor.getInt(0) != 0;
      }
      finally
      {
         // Closing in finally releases the cursor even if getInt throws, before the branch below
         // starts issuing DDL.
         tableCursor.close();
      }
      
      // When any bookkeeping table already exists, only reverse_geocode_results and
      // travel_locations are rebuilt; all the other tables are left as they are.
      if (isLegacyDatabase)
      {
         // Renaming the current table aside lets the new definition take the original name while
         // the old rows stay readable under [/temp].
         this.database.execSQL("ALTER TABLE reverse_geocode_results RENAME TO [/temp]");
         // _id is declared INTEGER PRIMARY KEY AUTOINCREMENT, so copying explicit ids into it also
         // raises the table's sqlite_sequence entry, and later inserts get ids above the largest
         // copied one.
         this.database.execSQL("CREATE TABLE reverse_geocode_results (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT, country TEXT, lat REAL NOT NULL, long REAL NOT NULL)");
         // The old mId values go into _id, so each row keeps its identifier and any column
         // elsewhere holding that number still matches. The other columns are copied as stored,
         // without NULL substitution.
         this.database.execSQL("INSERT INTO reverse_geocode_results (_id, json, country, lat, long) SELECT mId, json, country, lat, long FROM [/temp]");
         // [/temp] must be dropped before the next rename, because the next step reuses the same
         // name and the rename fails while a table of that name exists.
         this.database.execSQL("DROP TABLE [/temp]");
         this.database.execSQL("ALTER TABLE travel_locations RENAME TO [/temp]");
         this.database.execSQL("CREATE TABLE travel_locations (_id INTEGER PRIMARY KEY AUTOINCREMENT, lat REAL NOT NULL, lon REAL NOT NULL, title TEXT, sub_title TEXT, times_used INTEGER NOT NULL, type INTEGER NOT NULL, contact_address_id INTEGER, stop_id INTEGER, poi_id INTEGER)");
         // Same pattern for travel_locations: mId becomes _id, and the nine data columns are
         // copied unchanged in the order of the column list.
         this.database.execSQL("INSERT INTO travel_locations (_id, lat, lon, title, sub_title, times_used, type, contact_address_id, stop_id, poi_id) SELECT mId, lat, lon, title, sub_title, times_used, type, contact_address_id, stop_id, poi_id FROM [/temp]");
         this.database.execSQL("DROP TABLE [/temp]");
      }
      else
      {  
         // IF NOT EXISTS turns the create into a no-op when the table is present. On this path the
         // count was 0, so each of the four bookkeeping tables is created here.
         this.database.execSQL(
               "CREATE TABLE IF NOT EXISTS __meta_table (" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
    		   "mTableName TEXT, " +
               "mFullUri TEXT, " +
    		   "mMayAlreadyExist INTEGER NOT NULL, " +
    		   "mExternal INTEGER NOT NULL, " +
    		   "mTableClassName TEXT, " +
               "mFtsEnabled INTEGER NOT NULL)"
         );
         
         // The relation columns mMetaTable, mRelatedTable and mRelatedColumn are nullable
         // integers, while the flag and type columns are NOT NULL, so any row written later must
         // supply every flag.
         this.database.execSQL(
               "CREATE TABLE IF NOT EXISTS __meta_column (" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
               "mName TEXT, " +
               "mPrimaryKey INTEGER NOT NULL, " +
               "mPrimaryKeyAutoIncrement INTEGER NOT NULL, " +
               "mDataType INTEGER NOT NULL, " +
               "mCollatingSequence INTEGER NOT NULL, " +
               "mNotNull INTEGER NOT NULL, " +
               "mParentColumn INTEGER NOT NULL, " +
               "mChildrenColumn INTEGER NOT NULL, " +
               "mRelationName TEXT, " +
               "mMetaTable INTEGER, " +
               "mRelatedTable INTEGER, " +
               "mRelatedColumn INTEGER)"
         );
         
         // Created empty; mTimeOfMigration has a _timeZoneId partner column, the same pairing the
         // rebuilt tables below use for their timestamps.
         this.database.execSQL(
               "CREATE TABLE IF NOT EXISTS __auto_migration_history (" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
               "mTimeOfMigration TEXT, " +
               "mTimeOfMigration_timeZoneId TEXT, " +
               "mNumberOfColumnsAdded INTEGER NOT NULL, " +
               "mNumberOfColumnsMerged INTEGER NOT NULL, " +
               "mNumberOfColumnsRemoved INTEGER NOT NULL, " +
               "mNumberOfInvalidatedRows INTEGER NOT NULL, " +
               "mTableName TEXT, " +
               "mDescription TEXT)"
         );
         
         // Also created empty; apart from the key, mAutoMigrationHistory is the only INTEGER
         // column here that may hold NULL.
         this.database.execSQL(
               "CREATE TABLE IF NOT EXISTS __abandoned_data (" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
               "mTableName TEXT, " +
               "mRowId INTEGER NOT NULL, " +
               "mColumnName TEXT, " +
               "mValue TEXT, " +
               "mDataType INTEGER NOT NULL, " +
               "mAutoMigrationHistory INTEGER)"
         );
         
         // From here on, each table except line_positions is rebuilt the same way: rename to
         // [/temp], create the new definition with a _timeZoneId column beside each timestamp,
         // copy with conversions, drop [/temp]. The old table must have every column named in its
         // SELECT; otherwise execSQL throws and the tables after it are not migrated.
         this.database.execSQL("ALTER TABLE users RENAME TO [/temp]");
         // users gains deleted_at_timeZoneId and stores deleted_at as TEXT. The flag, counter and
         // coordinate columns become NOT NULL, which is why the copy below substitutes defaults
         // for them.
         this.database.execSQL(
               "CREATE TABLE users (" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
               "local_id INTEGER NOT NULL, " +
               "synchronized_id INTEGER NOT NULL, " +
               "deleted_at TEXT, " +
               "deleted_at_timeZoneId TEXT, " +
               "username TEXT, " +
               "password TEXT, " +
               "tf_account_id TEXT, " +
               "tf_app_id TEXT, " +
               "tf_customer_id TEXT, " +
               "telephone TEXT, " +
               "home_travel_location_id INTEGER, " +
               "cardnumber_valid INTEGER NOT NULL, " +
               "device_type TEXT, " +
               "device_push_id TEXT, " +
               "registered_for_push INTEGER NOT NULL, " +
               "gbb_distance_travelled INTEGER NOT NULL, " +
               "lat REAL NOT NULL, " +
               "lon REAL NOT NULL, " +
               "mFullName TEXT" +
               ")"
         );
         // Values are matched to the target list by position, not by name, so the SELECT
         // expressions must keep the order of the column list. For an old row with deleted_at NULL
         // and lat NULL, the copy writes deleted_at NULL, deleted_at_timeZoneId as the gmtZoneId()
         // literal, and lat 0.0 rather than failing the NOT NULL rule.
         this.database.execSQL(
               "INSERT INTO users (_id, local_id, synchronized_id, deleted_at, deleted_at_timeZoneId, username, password, " +
               "tf_account_id, tf_app_id, tf_customer_id, telephone, home_travel_location_id, cardnumber_valid, " +
               "device_type, device_push_id, registered_for_push, gbb_distance_travelled, lat, lon, mFullName)" +
               "SELECT _id, local_id, synchronized_id, " + formatTimestamp("deleted_at") + ", " + gmtZoneId() + ", username, password, tf_account_id, tf_app_id, " +
               "tf_customer_id, telephone, home_travel_location_id, " +
               nullToDefault("cardnumber_valid", 0) +", device_type, " +
               "device_push_id, " +
               nullToDefault("registered_for_push", 0) +", " +
               nullToDefault("gbb_distance_travelled", 0) +", " +
               nullToDefault("lat", 0.0d) +", " +
               nullToDefault("lon", 0.0d) +", " +
               "mFullName FROM [/temp]"
         );
         // Dropping here frees the [/temp] name for the next table's rename.
         this.database.execSQL("DROP TABLE [/temp]");
         
         // On this path, reverse_geocode_results already uses _id, so only its coordinates are
         // changed: a NULL lat or long becomes 0.0, and every row then fits the NOT NULL columns.
         this.database.execSQL("ALTER TABLE reverse_geocode_results RENAME TO [/temp]");
         // The definition is the same as on the short path, so both branches end with an identical
         // reverse_geocode_results layout.
         this.database.execSQL("CREATE TABLE reverse_geocode_results (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT, country TEXT, lat REAL NOT NULL, long REAL NOT NULL)");
         this.database.execSQL("INSERT INTO reverse_geocode_results (_id, json, country, lat, long) SELECT _id, json, country, " + nullToDefault("lat", 0.0d) + ", " + nullToDefault("long", 0.0d) + " FROM [/temp]");
         this.database.execSQL("DROP TABLE [/temp]");
         
         // moop_settings: int_value becomes NOT NULL, so the copy replaces NULL with 0; name and
         // string_value stay nullable text.
         this.database.execSQL("ALTER TABLE moop_settings RENAME TO [/temp]");
         this.database.execSQL(
               "CREATE TABLE moop_settings (" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
               "local_id INTEGER NOT NULL, " +
               "synchronized_id INTEGER NOT NULL, " +
               "deleted_at TEXT, " +
               "deleted_at_timeZoneId TEXT, " +
               "name TEXT, " +
               "string_value TEXT, " +
               "int_value INTEGER NOT NULL)"
         );
         // nullToDefault emits the quoted text '0', and the INTEGER affinity of int_value stores
         // it as the integer 0.
         this.database.execSQL(
               "INSERT INTO moop_settings (_id, local_id, synchronized_id, deleted_at, deleted_at_timeZoneId, name, string_value, int_value)" +
               "SELECT _id, local_id, synchronized_id, " + formatTimestamp("deleted_at") + ", " + gmtZoneId() + ", name, string_value, " + nullToDefault("int_value", 0) + " FROM [/temp]"
         );
         this.database.execSQL("DROP TABLE [/temp]");
         
         // googledirections: only deleted_at is converted; the bounds, polyline, summary and JSON
         // columns are copied as stored.
         this.database.execSQL("ALTER TABLE googledirections RENAME TO [/temp]");
         this.database.execSQL(
               "CREATE TABLE googledirections (" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
               "local_id INTEGER NOT NULL, " +
               "synchronized_id INTEGER NOT NULL, " +
               "deleted_at TEXT, " +
               "deleted_at_timeZoneId TEXT, " +
               "bounds_northeast_lon REAL NOT NULL, " +
               "bounds_northeast_lat REAL NOT NULL, " +
               "bounds_southwest_lon REAL NOT NULL, " +
               "bounds_southwest_lat REAL NOT NULL, " +
               "copyrights TEXT, " +
               "overview_polyline TEXT, " +
               "summary TEXT, " +
               "legs_json TEXT, " +
               "warnings_json TEXT)"
         );
         // deleted_at is the only timestamp in this table, so gmtZoneId() appears once, in the
         // slot right after it.
         this.database.execSQL(
               "INSERT INTO googledirections (_id, local_id, synchronized_id, deleted_at, deleted_at_timeZoneId, bounds_northeast_lon, " + 
               "bounds_northeast_lat, bounds_southwest_lon, bounds_southwest_lat, copyrights, overview_polyline, summary, legs_json, " +
               "warnings_json) SELECT _id, local_id, synchronized_id, " + formatTimestamp("deleted_at") + ", " + gmtZoneId() + ", bounds_northeast_lon, bounds_northeast_lat, " +
               "bounds_southwest_lon, bounds_southwest_lat, copyrights, overview_polyline, summary, legs_json, warnings_json FROM [/temp]"
         );
         this.database.execSQL("DROP TABLE [/temp]");
                  
         // disturbances: start_time and end_time are copied as stored, without formatTimestamp;
         // only deleted_at is converted.
         this.database.execSQL("ALTER TABLE disturbances RENAME TO [/temp]");
         this.database.execSQL(
               "CREATE TABLE disturbances (" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
               "local_id INTEGER NOT NULL, " +
               "synchronized_id INTEGER NOT NULL, " +
               "deleted_at TEXT, " +
               "deleted_at_timeZoneId TEXT, " +
               "line_detour_id INTEGER NOT NULL, " +
               "start_time TEXT, " +
               "end_time TEXT, " +
               "push_message TEXT, " +
               "remark TEXT, " +
               "route TEXT, " +
               "stops_cancelled TEXT, " +
               "stops_temporary TEXT, " +
               "parent_line_id INTEGER)"
         );   
         // line_detour_id is NOT NULL in the new table, so NULL becomes 0, while parent_line_id
         // stays nullable and is copied as is.
         this.database.execSQL(
               "INSERT INTO disturbances (_id, local_id, synchronized_id, deleted_at, deleted_at_timeZoneId, " +
               "line_detour_id, start_time, end_time, push_message, remark, route, stops_cancelled, " +
               "stops_temporary, parent_line_id) SELECT _id, local_id, synchronized_id, " + 
               formatTimestamp("deleted_at") + ", " + gmtZoneId() + ", " + nullToDefault("line_detour_id", 0) + ", " +
               "start_time, end_time, push_message, remark, route, stops_cancelled, stops_temporary, " +
               "parent_line_id FROM [/temp]"
         );
         this.database.execSQL("DROP TABLE [/temp]");
                  
         // lines: apart from deleted_at, every column is copied unchanged; mode_id stays a
         // nullable integer.
         this.database.execSQL("ALTER TABLE lines RENAME TO [/temp]");
         this.database.execSQL(
               "CREATE TABLE lines (" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
               "local_id INTEGER NOT NULL, " +
               "synchronized_id INTEGER NOT NULL, " +
               "deleted_at TEXT, " +
               "deleted_at_timeZoneId TEXT, " +
               "line_number TEXT, " +
               "warning_title TEXT, " +
               "warning_description TEXT, " +
               "company TEXT, " +
               "destination TEXT, " +
               "destination_details TEXT, " +
               "detours_id TEXT, " +
               "mode_id INTEGER)"
         );
         this.database.execSQL(
               "INSERT INTO lines (_id, local_id, synchronized_id, deleted_at, deleted_at_timeZoneId, line_number, " +
               "warning_title, warning_description, company, destination, destination_details, detours_id, mode_id) SELECT " +
               "_id, local_id, synchronized_id, " + formatTimestamp("deleted_at") + ", " + gmtZoneId() + ", line_number, " +
               "warning_title, warning_description, company, destination, destination_details, detours_id, " +
               "mode_id FROM [/temp]"
         );
         this.database.execSQL("DROP TABLE [/temp]");
                  
         // newsitems holds three timestamps, deleted_at, created_timestamp and updated_timestamp,
         // and each is followed by its own _timeZoneId column.
         this.database.execSQL("ALTER TABLE newsitems RENAME TO [/temp]");
         this.database.execSQL("CREATE TABLE newsitems (_id INTEGER PRIMARY KEY AUTOINCREMENT, local_id INTEGER NOT NULL, synchronized_id INTEGER NOT NULL, deleted_at TEXT, deleted_at_timeZoneId TEXT, title TEXT, image_small_url TEXT, image_medium_url TEXT, text TEXT, source_url TEXT, breaking INTEGER NOT NULL, created_timestamp, created_timestamp_timeZoneId, updated_timestamp, updated_timestamp_timeZoneId)");
         // Each formatTimestamp(...) is followed by a gmtZoneId() in the next slot, so every row
         // receives three zone ids, all the same GMT literal. A NULL breaking becomes 0.
         this.database.execSQL(
               "INSERT INTO newsitems (_id, local_id, synchronized_id, deleted_at, deleted_at_timeZoneId, title, image_small_url, image_medium_url, " +
               "text, source_url, breaking, created_timestamp, created_timestamp_timeZoneId, updated_timestamp, updated_timestamp_timeZoneId) SELECT _id, local_id, " +
               "synchronized_id, " + formatTimestamp("deleted_at") + ", " + gmtZoneId() + ", title, image_small_url, image_medium_url, " +
               "text, source_url, " + nullToDefault("breaking", 0) + ", " + formatTimestamp("created_timestamp") + ", " + gmtZoneId() + ", " + formatTimestamp("updated_timestamp") + ", " + gmtZoneId() + " FROM [/temp]"
         );
         this.database.execSQL("DROP TABLE [/temp]");
                  
         // newsitemimages: only deleted_at is converted; news_item_id and the text columns keep
         // their stored values.
         this.database.execSQL("ALTER TABLE newsitemimages RENAME TO [/temp]");
         this.database.execSQL(
               "CREATE TABLE newsitemimages (" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
               "local_id INTEGER NOT NULL, " +
               "synchronized_id INTEGER NOT NULL, " +
               "deleted_at TEXT, " +
               "deleted_at_timeZoneId TEXT, " +
               "image_medium_url TEXT, " +
               "image_large_url TEXT, " +
               "title TEXT, " +
               "description TEXT, " +
               "source TEXT, " +
               "news_item_id INTEGER)"
         );
         this.database.execSQL(
               "INSERT INTO newsitemimages (_id, local_id, synchronized_id, deleted_at, deleted_at_timeZoneId, " +
               "image_medium_url, image_large_url, title, description, source, news_item_id) SELECT _id, local_id, " +
               "synchronized_id, " + formatTimestamp("deleted_at") + ", " + gmtZoneId() + ", image_medium_url, image_large_url, title, description, source, " +
               "news_item_id FROM [/temp]"
         );
         this.database.execSQL("DROP TABLE [/temp]");
                  
         // gbb_email_registrations: subscribed becomes NOT NULL, so the copy turns NULL into 0.
         this.database.execSQL("ALTER TABLE gbb_email_registrations RENAME TO [/temp]");
         this.database.execSQL(
               "CREATE TABLE gbb_email_registrations (" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
               "local_id INTEGER NOT NULL, " +
               "synchronized_id INTEGER NOT NULL, " +
               "deleted_at TEXT, " +
               "deleted_at_timeZoneId TEXT, " +
               "email TEXT, " +
               "subscribed INTEGER NOT NULL)"
         );
         this.database.execSQL(
               "INSERT INTO gbb_email_registrations (_id, local_id, synchronized_id, deleted_at, deleted_at_timeZoneId, " +
               "email, subscribed) SELECT _id, local_id, synchronized_id, " + formatTimestamp("deleted_at") + ", " + gmtZoneId() + ", " +
               "email, " + nullToDefault("subscribed", 0) +" FROM [/temp]"
         );
         this.database.execSQL("DROP TABLE [/temp]");
                  
         // file_requests: last_changed is converted in the same way as deleted_at. For example,
         // 86400000 ms gives '1970-01-02T00:00:00:000', with a GMT zone id in the next column.
         this.database.execSQL("ALTER TABLE file_requests RENAME TO [/temp]");
         this.database.execSQL(
               "CREATE TABLE file_requests (" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
               "local_id INTEGER NOT NULL, " +
               "synchronized_id INTEGER NOT NULL, " +
               "deleted_at TEXT, " +
               "deleted_at_timeZoneId TEXT, " +
               "remote_file_name TEXT, " +
               "last_changed TEXT, " +
               "last_changed_timeZoneId TEXT)"
         );
         this.database.execSQL(
               "INSERT INTO file_requests (_id, local_id, synchronized_id, deleted_at, deleted_at_timeZoneId, " +
               "remote_file_name, last_changed, last_changed_timeZoneId) SELECT _id, local_id, synchronized_id, " + 
               formatTimestamp("deleted_at") + ", " + gmtZoneId() + ", remote_file_name, " + formatTimestamp("last_changed") + ", " + gmtZoneId() + " FROM [/temp]"
         );
         this.database.execSQL("DROP TABLE [/temp]");
                  
         // line_stops: starred is NOT NULL, so NULL becomes 0; line_id and stop_id remain nullable
         // and are copied as is.
         this.database.execSQL("ALTER TABLE line_stops RENAME TO [/temp]");
         this.database.execSQL(
               "CREATE TABLE line_stops (" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
               "local_id INTEGER NOT NULL, " +
               "synchronized_id INTEGER NOT NULL, " +
               "deleted_at TEXT, " +
               "deleted_at_timeZoneId TEXT, " +
               "starred INTEGER NOT NULL, " +
               "line_id INTEGER, " +
               "stop_id INTEGER)"
         );
         this.database.execSQL(
               "INSERT INTO line_stops (_id, local_id, synchronized_id, deleted_at, deleted_at_timeZoneId, " +
               "starred, line_id, stop_id) SELECT _id, local_id, synchronized_id, " + 
               formatTimestamp("deleted_at") + ", " + gmtZoneId() + ", " + nullToDefault("starred", 0) + ", line_id, " +
               "stop_id FROM [/temp]"
         );
         this.database.execSQL("DROP TABLE [/temp]");
                  
         // clusters: NULL latitude and longitude become 0.0. They are passed as the text '0.0',
         // and the REAL affinity stores that as a real number.
         this.database.execSQL("ALTER TABLE clusters RENAME TO [/temp]");
         this.database.execSQL(
               "CREATE TABLE clusters (" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
               "local_id INTEGER NOT NULL, " +
               "synchronized_id INTEGER NOT NULL, " +
               "deleted_at TEXT, " +
               "deleted_at_timeZoneId TEXT, " +
               "latitude REAL NOT NULL, " +
               "longitude REAL NOT NULL, " +
               "name TEXT)"
         );
         this.database.execSQL(
               "INSERT INTO clusters (_id, local_id, synchronized_id, deleted_at, deleted_at_timeZoneId, " +
               "latitude, longitude, name) SELECT _id, local_id, synchronized_id, " + formatTimestamp("deleted_at") + ", " + gmtZoneId() + ", " +
               nullToDefault("latitude", 0.0d) + ", " + nullToDefault("longitude", 0.0d) + ", name FROM [/temp]"
         );
         this.database.execSQL("DROP TABLE [/temp]");
                  
         // modes: only deleted_at changes; company, identifier, name and type are plain TEXT
         // copies.
         this.database.execSQL("ALTER TABLE modes RENAME TO [/temp]");
         this.database.execSQL(
               "CREATE TABLE modes (" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
               "local_id INTEGER NOT NULL, " +
               "synchronized_id INTEGER NOT NULL, " +
               "deleted_at TEXT, " +
               "deleted_at_timeZoneId TEXT, " +
               "company TEXT, " +
               "identifier TEXT, " +
               "name TEXT, " +
               "type TEXT)"
         );
         this.database.execSQL(
               "INSERT INTO modes (_id, local_id, synchronized_id, deleted_at, deleted_at_timeZoneId, " +
               "company, identifier, name, type) SELECT _id, local_id, synchronized_id, " + 
               formatTimestamp("deleted_at") + ", " + gmtZoneId() + ", company, identifier, name, type FROM [/temp]"
         );
         this.database.execSQL("DROP TABLE [/temp]");
                  
         // passing_time: date is a second timestamp, converted with formatTimestamp and paired
         // with its own GMT zone id.
         this.database.execSQL("ALTER TABLE passing_time RENAME TO [/temp]");
         this.database.execSQL(
               "CREATE TABLE passing_time (" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
               "local_id INTEGER NOT NULL, " +
               "synchronized_id INTEGER NOT NULL, " +
               "deleted_at TEXT, " +
               "deleted_at_timeZoneId TEXT, " +
               "line_id INTEGER, " +
               "stop_id INTEGER, " +
               "legend TEXT, " +
               "date TEXT, " +
               "date_timeZoneId TEXT)"
         );
         this.database.execSQL(
               "INSERT INTO passing_time (_id, local_id, synchronized_id, deleted_at, deleted_at_timeZoneId, " +
               "line_id, stop_id, legend, date, date_timeZoneId) SELECT _id, local_id, " +
               "synchronized_id, " + formatTimestamp("deleted_at") + ", " + gmtZoneId() + ", line_id, stop_id, legend, " +
               formatTimestamp("date") + ", " + gmtZoneId() + " FROM [/temp]"
         );
         this.database.execSQL("DROP TABLE [/temp]");
                  
         // planner_requests: the four NOT NULL coordinates default to 0.0, and travel_date is
         // converted like deleted_at.
         this.database.execSQL("ALTER TABLE planner_requests RENAME TO [/temp]");
         this.database.execSQL(
               "CREATE TABLE planner_requests (" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
               "local_id INTEGER NOT NULL, " +
               "synchronized_id INTEGER NOT NULL, " +
               "deleted_at TEXT, " +
               "deleted_at_timeZoneId TEXT, " +
               "from_lat REAL NOT NULL, " +
               "from_long REAL NOT NULL, " +
               "modes TEXT, " +
               "time_type TEXT, " +
               "to_lat REAL NOT NULL, " +
               "to_long REAL NOT NULL, " +
               "travel_date TEXT, " +
               "travel_date_timeZoneId TEXT, " +
               "from_description TEXT, " +
               "to_description TEXT)"
         );
         this.database.execSQL(
               "INSERT INTO planner_requests (_id, local_id, synchronized_id, deleted_at, deleted_at_timeZoneId, " +
               "from_lat, from_long, modes, time_type, to_lat, to_long, travel_date, travel_date_timeZoneId, from_description, " +
               "to_description) SELECT _id, local_id, synchronized_id, " + formatTimestamp("deleted_at") + ", " + gmtZoneId() + ", " + 
               nullToDefault("from_lat", 0.0d) + ", " + nullToDefault("from_long", 0.0d) + ", modes, time_type, " 
               + nullToDefault("to_lat", 0.0d) + ", " + nullToDefault("to_long", 0.0d) +", " + formatTimestamp("travel_date") + ", " + gmtZoneId() + ", " +
               "from_description, to_description FROM [/temp]"
         );
         this.database.execSQL("DROP TABLE [/temp]");
                  
         // pois: NULL latitude and longitude become 0.0; categoty_id stays a nullable integer and
         // is copied as is.
         this.database.execSQL("ALTER TABLE pois RENAME TO [/temp]");
         this.database.execSQL(
               "CREATE TABLE pois (" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
               "local_id INTEGER NOT NULL, " +
               "synchronized_id INTEGER NOT NULL, " +
               "deleted_at TEXT, " +
               "deleted_at_timeZoneId TEXT, " +
               "categoty_id INTEGER, " +
               "latitude REAL NOT NULL, " +
               "longitude REAL NOT NULL, " +
               "title TEXT, " +
               "detail_url TEXT, " +
               "formatted_address TEXT, " +
               "image_url TEXT)"
         );
         this.database.execSQL(
               "INSERT INTO pois (_id, local_id, synchronized_id, deleted_at, deleted_at_timeZoneId, " +
               "categoty_id, latitude, longitude, title, detail_url, " +
               "formatted_address, image_url) SELECT _id, local_id, synchronized_id, " +
               formatTimestamp("deleted_at") + ", " + gmtZoneId() + ", categoty_id, " + nullToDefault("latitude", 0.0d) + ", " + nullToDefault("longitude", 0.0d) + ", " +
               "title, detail_url, formatted_address, image_url FROM [/temp]"
         );
         this.database.execSQL("DROP TABLE [/temp]");
                  
         // poi_categories: sortIndex is NOT NULL, so NULL becomes 0 in the copy.
         this.database.execSQL("ALTER TABLE poi_categories RENAME TO [/temp]");
         this.database.execSQL(
               "CREATE TABLE poi_categories (" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
               "local_id INTEGER NOT NULL, " +
               "synchronized_id INTEGER NOT NULL, " +
               "deleted_at TEXT, " +
               "deleted_at_timeZoneId TEXT, " +
               "name TEXT, " +
               "alias TEXT, " +
               "icon TEXT, " +
               "annotation TEXT, " +
               "sortIndex INTEGER NOT NULL)"
         );
         this.database.execSQL(
               "INSERT INTO poi_categories (_id, local_id, synchronized_id, deleted_at, deleted_at_timeZoneId, " +
               "name, alias, icon, annotation, sortIndex)SELECT _id, local_id, synchronized_id, " + formatTimestamp("deleted_at") + ", " + gmtZoneId() + ", " +
               "name, alias, icon, annotation, " + nullToDefault("sortIndex", 0) + " FROM [/temp]"
         );
         this.database.execSQL("DROP TABLE [/temp]");
                  
         // subscription: detours_id is NOT NULL here, so an old row without a value now holds 0.
         this.database.execSQL("ALTER TABLE subscription RENAME TO [/temp]");
         this.database.execSQL(
               "CREATE TABLE subscription (" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
               "local_id INTEGER NOT NULL, " +
               "synchronized_id INTEGER NOT NULL, " +
               "deleted_at TEXT, " +
               "deleted_at_timeZoneId TEXT, " +
               "detours_id INTEGER NOT NULL)"
         );
         this.database.execSQL(
               "INSERT INTO subscription (_id, local_id, synchronized_id, deleted_at, deleted_at_timeZoneId, " +
               "detours_id) SELECT _id, local_id, synchronized_id, " + formatTimestamp("deleted_at") + ", " + gmtZoneId() + ", " + nullToDefault("detours_id", 0) + " FROM [/temp]"
         );
         this.database.execSQL("DROP TABLE [/temp]");
                  
         // stops: NULL lat and lon become 0.0; code, string_id, subtitle and title are copied
         // unchanged.
         this.database.execSQL("ALTER TABLE stops RENAME TO [/temp]");
         this.database.execSQL(
               "CREATE TABLE stops (" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
               "local_id INTEGER NOT NULL, " +
               "synchronized_id INTEGER NOT NULL, " +
               "deleted_at TEXT, " +
               "deleted_at_timeZoneId TEXT, " +
               "code TEXT, " +
               "string_id TEXT, " +
               "subtitle TEXT, " +
               "title TEXT, " +
               "lat REAL NOT NULL, " +
               "lon REAL NOT NULL)"
         );
         this.database.execSQL(
               "INSERT INTO stops (_id, local_id, synchronized_id, deleted_at, deleted_at_timeZoneId, code, " +
               "string_id, subtitle, title, lat, lon) SELECT _id, local_id, synchronized_id, " + formatTimestamp("deleted_at") + ", " + gmtZoneId() + ", code, string_id, " +
               "subtitle, title, " + nullToDefault("lat", 0.0d) +", " + nullToDefault("lon", 0.0d) + " FROM [/temp]"
         );
         this.database.execSQL("DROP TABLE [/temp]");
         
         // travel_locations has no local_id, synchronized_id or deleted_at, so no timestamp
         // conversion or zone id is involved; only the coordinates, times_used and type get
         // defaults. The definition matches the one on the short path.
         this.database.execSQL("ALTER TABLE travel_locations RENAME TO [/temp]");
         this.database.execSQL(
               "CREATE TABLE travel_locations (" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
               "lat REAL NOT NULL, " +
               "lon REAL NOT NULL, " +
               "title TEXT, " +
               "sub_title TEXT, " +
               "times_used INTEGER NOT NULL, " +
               "type INTEGER NOT NULL, " +
               "contact_address_id INTEGER, " +
               "stop_id INTEGER, " +
               "poi_id INTEGER" +
               ")"
         );
         this.database.execSQL(
               "INSERT INTO travel_locations (_id, lat, lon, title, sub_title, times_used, type, contact_address_id, stop_id, " +
               "poi_id) SELECT _id, " + 
               nullToDefault("lat", 0.0d) + ", " +
               nullToDefault("lon", 0.0d) + ", " +
               "title, sub_title, " +
               nullToDefault("times_used", 0) + ", " +
               nullToDefault("type", 0) + ", " +
               "contact_address_id, stop_id, poi_id FROM [/temp]"
         );
         this.database.execSQL("DROP TABLE [/temp]");
         
         // trips has three timestamps, deleted_at, departure_date and arrival_date, each followed
         // by its own _timeZoneId column.
         this.database.execSQL("ALTER TABLE trips RENAME TO [/temp]");
         this.database.execSQL(
               "CREATE TABLE trips (" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
               "local_id INTEGER NOT NULL, " +
               "synchronized_id INTEGER NOT NULL, " +
               "deleted_at TEXT, " +
               "deleted_at_timeZoneId TEXT, " +
               "departure_date TEXT, " +
               "departure_date_timeZoneId TEXT, " +
               "arrival_date TEXT, " +
               "arrival_date_timeZoneId TEXT, " +
               "duration INTEGER NOT NULL, " +
               "strategy TEXT, " +
               "planner_request_ov_id INTEGER, " +
               "planner_request_car_id INTEGER, " +
               "planner_request_foot_id INTEGER, " +
               "planner_request_bike_id INTEGER, " +
               "cost_single_100 TEXT, " +
               "cost_single_60 TEXT, " +
               "cost_retour_100 TEXT, " +
               "cost_retour_60 TEXT, " +
               "distance INTEGER NOT NULL, " +
               "co2 INTEGER NOT NULL, " +
               "is_favorite INTEGER NOT NULL)"
         );
         // duration, distance and is_favorite pass through nullToDefault; co2, strategy, the four
         // planner_request ids and the four cost columns are copied as stored.
         this.database.execSQL(
               "INSERT INTO trips (_id, local_id, synchronized_id, deleted_at, deleted_at_timeZoneId, " +
               "departure_date, departure_date_timeZoneId, arrival_date, arrival_date_timeZoneId, duration, strategy, " +
               "planner_request_ov_id, planner_request_car_id, planner_request_foot_id, planner_request_bike_id, cost_single_100, " +
               "cost_single_60, cost_retour_100, cost_retour_60, distance, co2, is_favorite) SELECT _id, local_id, " +
               "synchronized_id, " + formatTimestamp("deleted_at") + ", " + gmtZoneId() + ", " + formatTimestamp("departure_date") + ", " + gmtZoneId() + ", " + formatTimestamp("arrival_date") + ", " + gmtZoneId() + ", " + 
               nullToDefault("duration", 0) + ", strategy, planner_request_ov_id, " +
               "planner_request_car_id, planner_request_foot_id, planner_request_bike_id, cost_single_100, cost_single_60, " +
               "cost_retour_100, cost_retour_60, " + 
               nullToDefault("distance", 0) + ", " + 
               "co2, " + 
               nullToDefault("is_favorite", 0) + " FROM [/temp]"
         );
         this.database.execSQL("DROP TABLE [/temp]");
         
         // trip_legs: costs, distance, duration and is_favorite become NOT NULL, so NULL becomes 0
         // for each in the copy below.
         this.database.execSQL("ALTER TABLE trip_legs RENAME TO [/temp]");
         this.database.execSQL(
               "CREATE TABLE trip_legs (" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
               "local_id INTEGER NOT NULL, " +
               "synchronized_id INTEGER NOT NULL, " +
               "deleted_at TEXT, " +
               "deleted_at_timeZoneId TEXT, " +
               "description TEXT, " +
               "costs INTEGER NOT NULL, " +
               "distance INTEGER NOT NULL, " +
               "duration INTEGER NOT NULL, " +
               "is_favorite INTEGER NOT NULL, " +
               "details TEXT, " +
               "service_name TEXT, " +
               "service_id TEXT, " +
               "direction TEXT, " +
               "mode_id INTEGER, " +
               "arrival_trip_leg_stop_id INTEGER, " +
               "destination_trip_leg_stop_id INTEGER, " +
               "trip_id INTEGER)"
         );
         this.database.execSQL(
               "INSERT INTO trip_legs (_id, local_id, synchronized_id, deleted_at, deleted_at_timeZoneId, " +
               "description, costs, distance, duration, is_favorite, details, " +
               "service_name, service_id, direction, mode_id, arrival_trip_leg_stop_id, destination_trip_leg_stop_id, " +
               "trip_id) SELECT _id, local_id, " +
               "synchronized_id, " + formatTimestamp("deleted_at") + ", " + gmtZoneId() + ", description, " + nullToDefault("costs", 0) + ", " + 
               nullToDefault("distance", 0) + ", " + nullToDefault("duration", 0) + ", " +
               nullToDefault("is_favorite", 0) + ", " +
               "details, service_name, service_id, direction, mode_id, arrival_trip_leg_stop_id, " +
               "destination_trip_leg_stop_id, trip_id FROM [/temp]"
         );
         this.database.execSQL("DROP TABLE [/temp]");
         
         // trip_leg_stops: stop_id is a TEXT column here and is copied unchanged; date is
         // converted and paired with a zone id, and a NULL walk_time becomes 0.
         this.database.execSQL("ALTER TABLE trip_leg_stops RENAME TO [/temp]");
         this.database.execSQL(
               "CREATE TABLE trip_leg_stops (" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
               "local_id INTEGER NOT NULL, " +
               "synchronized_id INTEGER NOT NULL, " +
               "deleted_at TEXT, " +
               "deleted_at_timeZoneId TEXT, " +
               "date TEXT, " +
               "date_timeZoneId TEXT, " +
               "details TEXT, " +
               "name TEXT, " +
               "city TEXT, " +
               "lat REAL NOT NULL, " +
               "lon REAL NOT NULL, " +
               "stop_id TEXT, " +
               "stop_type TEXT, " +
               "walk_time INTEGER NOT NULL, " +
               "platform TEXT, " +
               "trip_leg_id INTEGER)"
         );
         this.database.execSQL(
               "INSERT INTO trip_leg_stops (_id, local_id, synchronized_id, deleted_at, deleted_at_timeZoneId, " +
               "date, date_timeZoneId, details, name, city, lat, lon, " +
               "stop_id, stop_type, walk_time, platform, trip_leg_id) SELECT _id, " +
               "local_id, synchronized_id, " + formatTimestamp("deleted_at") + ", " + gmtZoneId() + ", " + formatTimestamp("date") + ", " + gmtZoneId() + ", details, " +
               "name, city, " + nullToDefault("lat", 0.0d) + ", " +
               nullToDefault("lon", 0.0d) + ", " +
               "stop_id, stop_type, " + nullToDefault("walk_time", 0) + ", platform, trip_leg_id FROM [/temp]"
         );
         this.database.execSQL("DROP TABLE [/temp]");
         
         // walkingroutes: deleted_at is converted, and a NULL distance becomes 0.
         this.database.execSQL("ALTER TABLE walkingroutes RENAME TO [/temp]");
         this.database.execSQL(
               "CREATE TABLE walkingroutes (" +
               "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
               "local_id INTEGER NOT NULL, " +
               "synchronized_id INTEGER NOT NULL, " +
               "deleted_at TEXT, " +
               "deleted_at_timeZoneId TEXT, " +
               "date TEXT, " +
               "date_timeZoneId TEXT, " +
               "waypoints TEXT, " +
               "intersections TEXT, " +
               "name TEXT, " +
               "distance INTEGER NOT NULL, " +
               "description TEXT" +
               ")"
         );
         this.database.execSQL(
               "INSERT INTO walkingroutes (_id, local_id, synchronized_id, deleted_at, deleted_at_timeZoneId, " +
               "waypoints, intersections, name, distance, description)" +
               " SELECT _id, local_id, synchronized_id, " + formatTimestamp("deleted_at") + ", " + gmtZoneId() + ", waypoints, intersections, " +
               "name, " + nullToDefault("distance", 0) + ", description FROM [/temp]"
         );
         this.database.execSQL("DROP TABLE [/temp]");
         
         // client_mutations: the alignment spaces in this statement mean nothing to SQLite. The
         // copy below converts five timestamps: ended_at, execute_after, last_tried_at, created_at
         // and busy_from.
         this.database.execSQL("ALTER TABLE client_mutations RENAME TO [/temp]");
         this.database.execSQL(
                 "CREATE TABLE client_mutations  " +
                 " ( " +
                 "     _id                        INTEGER PRIMARY KEY AUTOINCREMENT, " +
                 "     ended_at                   TEXT, " +
                 "     ended_at_timeZoneId        TEXT, " +
                 "     retry                      INTEGER DEFAULT 0, " +
                 "     cascade_get                INTEGER DEFAULT 0, " +
                 "     error                      TEXT, " +
                 "     execute_after              TEXT, " +
                 "     execute_after_timeZoneId   TEXT, " +
                 "     last_tried_at              TEXT, " +
                 "     last_tried_at_timeZoneId   TEXT, " +
                 "     old_values                 TEXT, " +
                 "     http_method                INTEGER, " +
                 "     error_code                 INTEGER, " +
                 "     endstate                   INTEGER, " +
                 "     o_local_object_id          INTEGER, " +
                 "     request_values             TEXT, " +
                 "     created_at                 TEXT, " +
                 "     created_at_timeZoneId      TEXT, " +
                 "     via_id                     TEXT, " +
                 "     tries                      INTEGER, " +
                 "     busy_from                  TEXT, " +
                 "     busy_from_timeZoneId       TEXT, " +
                 "     parent_cascade_mutation_id INTEGER, " +
                 "     user_id                    INTEGER, " +
                 "     o_object_class_name        TEXT, " +
                 "     local_id_fields            TEXT, " +
                 "     o_object_id                INTEGER, " +
                 "     new_values                 TEXT, " +
                 "     error_type                 INTEGER, " +
                 "     one_for_one                INTEGER DEFAULT 0, " +
                 "     error_source               TEXT  " +
                 " ) "
         );
         // Every column is listed explicitly, so a NULL retry, cascade_get or one_for_one in the
         // old row is stored as NULL. The DEFAULT 0 clauses only apply when an INSERT leaves a
         // column out of its list.
         this.database.execSQL(
                 "INSERT INTO client_mutations (_id,  ended_at, ended_at_timeZoneId, retry,  cascade_get,  error,  execute_after, execute_after_timeZoneId, last_tried_at, last_tried_at_timeZoneId, old_values,  http_method,  error_code,  endstate,  o_local_object_id,  request_values,  created_at, created_at_timeZoneId, via_id,  tries,  busy_from, busy_from_timeZoneId, parent_cascade_mutation_id,  user_id,  o_object_class_name,  local_id_fields,  o_object_id,  new_values,  error_type,  one_for_one,  error_source) SELECT _id,  " +
                 formatTimestamp("ended_at") + ", " + gmtZoneId() + ", retry,  cascade_get,  error,  " +
                 formatTimestamp("execute_after") + ", " + gmtZoneId() + ", " +
                 formatTimestamp("last_tried_at") + ", " + gmtZoneId() + ", " +
                 "old_values,  http_method,  error_code,  endstate,  o_local_object_id,  request_values,  " +
                 formatTimestamp("created_at") + ", " + gmtZoneId() + ", via_id,  tries,  " +
                 formatTimestamp("busy_from") + ", " + gmtZoneId() + ", " +
                 "parent_cascade_mutation_id,  user_id,  o_object_class_name,  local_id_fields,  o_object_id,  new_values,  error_type,  one_for_one,  error_source FROM [/temp]"
         );
         this.database.execSQL("DROP TABLE [/temp]");
         
         // line_positions is created new and empty, with no copy step. It is a plain CREATE TABLE,
         // so it throws if a table of that name already exists.
         this.database.execSQL(
                 "CREATE TABLE line_positions (" +
                 "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                 "local_id INTEGER, " +
                 "synchronized_id INTEGER, " +
                 "deleted_at INTEGER, " +
                 "deleted_at_timeZoneId INTEGER, " +
                 "mLng REAL, " +
                 "mLat REAL, " +
                 "mLinePlanningNumber TEXT, " +
                 "mModifiedDate INTEGER, " +
                 "mModifiedDate_timeZoneId INTEGER);"
         );
      }
   }
   
   /**
    * Build an SQLite expression that converts the supplied column, holding
    * milliseconds since the epoch, to a UTC date-time text of the form
    * yyyy-MM-ddTHH:mm:ss:SSS. NULL stays NULL.
    */
   private static String formatTimestamp(String timestampString)
   {
      // The column name is spliced into the expression five times, so it must be a plain
      // identifier. Dividing by 1000 gives whole seconds for strftime, and the nested CASE
      // left-pads the millisecond part to three digits. For 1005: 1005 / 1000 = 1 gives
      // '1970-01-01T00:00:01', and 1005 % 1000 = 5 is below 10, so '00' is prepended, giving
      // '1970-01-01T00:00:01:005'. For 1234 the remainder 234 needs no padding and yields ':234'.
      return
         "CASE " +
         "WHEN " + timestampString + " IS NULL " +
         "THEN NULL " +
         "ELSE (strftime('%Y-%m-%dT%H:%M:%S', " + timestampString + " / 1000, 'unixepoch') || ':' || (case when " + timestampString + " % 1000 < 10 then '00' else (case when " + timestampString + " % 1000 < 100 then '0' else '' end) end) || (" + timestampString + " % 1000)) " +
         "END";
   }
   
   /**
    * Build an SQLite expression that results in the GMT timezone id.
    */
   private static String gmtZoneId()
   {
      // The id comes from TimeZoneUtils.toId and is wrapped in single quotes to form an SQL string
      // literal. It is rebuilt on every call, and every row receives the same constant whether or
      // not its timestamp is NULL.
      return "'" + TimeZoneUtils.toId(TimeZone.getTimeZone("GMT")) + "'";
   }
   
   /**
    * Build an SQLite expression that replaces NULL by the supplied default value.
    */
   private static String nullToDefault(String columnName, Object defaultValue)
   {
      // String concatenation turns the default into text and quotes it, so 0 becomes '0' and 0.0d
      // becomes '0.0'; INTEGER and REAL column affinity then stores these as the numbers 0 and
      // 0.0. For a NULL lat the expression returns '0.0', and for lat 52.1 it returns 52.1
      // unchanged. Callers here pass only numeric constants, so the quoted text never contains a
      // quote character.
      return "CASE WHEN " + columnName + " IS NULL THEN '" + defaultValue + "' ELSE " + columnName + " END";
   }
}
