/*
 * Extends SQLiteOpenHelper, so the first open of the database file runs onCreate. That method
 * issues one CREATE TABLE statement per TABLES entry, in array order. Later opens at the same
 * version skip creation, and onUpgrade changes nothing, so each device keeps the schema it was
 * first created with.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens or creates the measurement database with the tables and columns DatabaseManager reads and
 * writes. Rows are addressed by SQLite's own rowid.
 */
public class MeasurementDatabaseHelper extends SQLiteOpenHelper {

  /**
   * This is the file name in the app's private database directory; changing it would start an
   * empty database.
   */
  private static final String DATABASE_NAME = "measurement.db";
  /**
   * Raising this makes SQLiteOpenHelper call onUpgrade on existing files. Because onUpgrade does
   * nothing, any new table or column added here also needs upgrade code, or existing installs keep
   * the old schema.
   */
  private static final int DATABASE_VERSION = 1;

  /**
   * Each entry is the text that follows CREATE TABLE: a table name, then its column list with
   * SQLite type names. The column "order" is quoted because ORDER is a reserved SQL word.
   */
  private static final String[] TABLES = {
    "location (izone_id INTEGER, timestamp INTEGER, timezone INTEGER, latitude REAL, longitude REAL, accuracy REAL, altitude REAL, bearing REAL, speed REAL)",
    "trip (izone_id INTEGER, timestamp INTEGER, timezone INTEGER, endtime INTEGER, distance REAL, type INTEGER, modality INTEGER, modalitylevel INTEGER, userrole INTEGER, objective INTEGER, total_cost REAL, quality INTEGER, num_passengers INTEGER, groupid TEXT, upload INTEGER)",
    "place (izone_id INTEGER, name TEXT, type TEXT, level INTEGER, latitude REAL, longitude REAL, accuracy REAL, last_changed INTEGER, stay_percentage REAL, stay_duration INTEGER, dayhourPattern TEXT, weekdayPattern TEXT)",
    "tripplaces (trip_id INTEGER, place_id INTEGER, \"order\" INTEGER)",
    "segmentlocation (trip_izoneid INTEGER, regulartrip_izoneid INTEGER, \"order\" INTEGER, latitude REAL, longitude REAL)",
    "regulartrip (izone_id INTEGER, name TEXT, weekday INTEGER, departuretime INTEGER, departuretime_sd INTEGER, arrivaltime INTEGER, total_count INTEGER, traveltime INTEGER, traveltime_sd INTEGER, fastest_traveltime INTEGER, weekday_pattern TEXT, dayhour_pattern TEXT, traveltime_pattern TEXT, routename TEXT, total_distance REAL, last_changed INTEGER, modality INTEGER, via TEXT)",
    "regulartripplaces (regulartrip_id INTEGER, place_id INTEGER, \"order\" INTEGER)",
    "power (izone_id INTEGER, timestamp INTEGER, timezone INTEGER, percentage INTEGER, source INTEGER)",
    "logs (timestamp INTEGER, message TEXT, description TEXT)",
    "sensingevent (timestamp INTEGER, timezone INTEGER, sensing INTEGER, manual INTEGER, measurementtype TEXT, statename TEXT, statevalue TEXT)",
    "mobilityprofile (izone_id INTEGER, timestamp INTEGER, timezone INTEGER, quality INTEGER, period INTEGER, total_observation_time INTEGER, total_travel_distance REAL, total_travel_time INTEGER, total_cost REAL, total_lost_time INTEGER)",
    "modalitystatistic (mobilityprofile_id INTEGER, modality_type INTEGER, weather_condition TEXT, in_rush_hour INTEGER, total_time INTEGER, total_distance REAL, average_speed REAL, total_cost REAL, lost_time INTEGER)",
    "emission (modalitystatistic_id INTEGER, mobilityprofile_id INTEGER, type INTEGER, amount REAL)",
    "incentive (izoneid INTEGER, name TEXT, desciption TEXT, startdate INTEGER, enddate INTEGER, imageurl TEXT, owner INTEGER, unitType INTEGER, units REAL, pointtype INTEGER, medal INTEGER, badge INTEGER, active INTEGER)",
    "incentivetype (izoneid INTEGER, name TEXT, description TEXT)",
    "incentiveincentivetypes (incentive_id INTEGER, incentivetype_id INTEGER)",
    "incentiveprovider (izoneid INTEGER, name TEXT)",
    "badge (izoneid INTEGER, name TEXT, description TEXT, enabledimageurl TEXT, disabledimageurl TEXT)",
    "medal (izoneid INTEGER, name TEXT, description TEXT, imageurl TEXT)",
    "pointtype (izoneid INTEGER, name TEXT, description TEXT)",
    "awards (izoneid INTEGER, badge INTEGER, medal INTEGER, pointtype INTEGER, units REAL, unitType INTEGER, incentive INTEGER, timestamp INTEGER, reason TEXT, user INTEGER)",
    "awardssummary (badge INTEGER, medal INTEGER, pointtype INTEGER, units REAL, unitType INTEGER)",
    "awardstrip (award_id INTEGER, trip_id INTEGER)",
    "spentawards (izoneid INTEGER, badge INTEGER, medal INTEGER, pointtype INTEGER, units REAL, unitType INTEGER, timestamp INTEGER, description TEXT, externalreference TEXT, user INTEGER)",
    "spentawardssummary (badge INTEGER, medal INTEGER, pointtype INTEGER, units REAL, unitType INTEGER)",
    "userproperties (key TEXT, value TEXT, upload INTEGER)",
    "feedback (item TEXT, item_id INTEGER, feedback TEXT)"
  };

  public MeasurementDatabaseHelper(Context context) {
    // A null cursor factory makes queries return the default SQLiteCursor.
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    for (String table : TABLES) {
      // SQLiteOpenHelper runs onCreate inside a transaction. If one statement fails, the tables
      // created before it are rolled back, and creation starts again on the next open. Plain
      // CREATE TABLE without IF NOT EXISTS works because onCreate only runs on a fresh file.
      db.execSQL("CREATE TABLE " + table);
    }
  }

  /**
   * This runs only when DATABASE_VERSION exceeds the version stored in the file; while the version
   * stays 1, it is never called.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Only version 1 exists.
  }
}
