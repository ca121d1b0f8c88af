/*
 * Persists the app's measurement data in one SQLite database and rebuilds domain objects from it:
 * locations, power readings, trips with places and segment points, mobility profiles, regular
 * trips, incentive and award data, user properties, logs, feedback and sensing events. getInstance
 * creates the singleton, and openDatabase opens its handle lazily. Writes run inside transactions
 * that commit only after setTransactionSuccessful. Trip writes go through storeTrip, and the
 * upload column marks locally changed trips, which replaceTrips and mergeTrips keep. Loaders read
 * cursor columns by position, so each projection and its indexes must change together.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.lanbetec.movesmarter.measurement.domain.SLAward;
import nl.lanbetec.movesmarter.measurement.domain.SLBadge;
import nl.lanbetec.movesmarter.measurement.domain.SLEmission;
import nl.lanbetec.movesmarter.measurement.domain.SLIncentive;
import nl.lanbetec.movesmarter.measurement.domain.SLIncentiveType;
import nl.lanbetec.movesmarter.measurement.domain.SLInfraSegment;
import nl.lanbetec.movesmarter.measurement.domain.SLLocation;
import nl.lanbetec.movesmarter.measurement.domain.SLMeasurement;
import nl.lanbetec.movesmarter.measurement.domain.SLModalityStatistic;
import nl.lanbetec.movesmarter.measurement.domain.SLPersonalPlace;
import nl.lanbetec.movesmarter.measurement.domain.SLProvider;
import nl.lanbetec.movesmarter.measurement.domain.SLRegularTrip;
import nl.lanbetec.movesmarter.measurement.domain.SLReward;
import nl.lanbetec.movesmarter.measurement.domain.SLSpentAward;
import nl.lanbetec.movesmarter.measurement.domain.SLTrip;
import nl.lanbetec.movesmarter.measurement.domain.SpentAward;
import nl.lanbetec.movesmarter.measurement.domain.SpentAward2;
import nl.lanbetec.movesmarter.measurement.domain.Trip2;
import nl.lanbetec.movesmarter.measurement.domain.Badge;
import nl.lanbetec.movesmarter.measurement.domain.AwardOverview;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.DataQuality;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.DecisionLevel;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityRole;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityType;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.TravelObjectiveType;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.TripType;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.UnitType;
import nl.lanbetec.movesmarter.measurement.domain.LocationMeasurement;
import nl.lanbetec.movesmarter.measurement.domain.Location2;
import nl.lanbetec.movesmarter.measurement.domain.Award;
import nl.lanbetec.movesmarter.measurement.domain.Emission;
import nl.lanbetec.movesmarter.measurement.domain.Incentive;
import nl.lanbetec.movesmarter.measurement.domain.Provider;
import nl.lanbetec.movesmarter.measurement.domain.IncentiveType;
import nl.lanbetec.movesmarter.measurement.domain.Annotation;
import nl.lanbetec.movesmarter.measurement.domain.Measurement;
import nl.lanbetec.movesmarter.measurement.domain.Medal;
import nl.lanbetec.movesmarter.measurement.domain.MobilityProfile;
import nl.lanbetec.movesmarter.measurement.domain.ProfileMeasurement;
import nl.lanbetec.movesmarter.measurement.domain.ModalityStatistic;
import nl.lanbetec.movesmarter.measurement.domain.PersonalPlace;
import nl.lanbetec.movesmarter.measurement.domain.NamedPoint;
import nl.lanbetec.movesmarter.measurement.domain.PowerReading;
import nl.lanbetec.movesmarter.measurement.domain.BasicReading;
import nl.lanbetec.movesmarter.measurement.domain.RegularTrip;
import nl.lanbetec.movesmarter.measurement.domain.Reward;
import nl.lanbetec.movesmarter.measurement.domain.SensingEventRecord;
import nl.lanbetec.movesmarter.measurement.domain.NamedReference;

/**
 * Holds one writable SQLiteDatabase shared by every caller, and all public methods synchronize on
 * this instance. Most methods drop the handle through resetDatabase on SQLiteException and
 * rethrow, so the next call fetches the handle again. The badge, medal, incentive, place, award and
 * user property loaders have no such handler and keep the handle.
 */
public class DatabaseManager {

  /**
   * Created only by the Context constructor and set to null by close. openDatabase dereferences it
   * whenever the cached handle is null, so a closed instance, or one built with the protected
   * constructor, has no helper to reopen from.
   */
  private MeasurementDatabaseHelper databaseHelper;

  /**
   * The cached handle that every method obtains through openDatabase. Null means the next call
   * asks the helper for a writable database again. resetDatabase and close set it back to null.
   */
  private SQLiteDatabase database = null;
  /**
   * The singleton returned by getInstance and peekInstance. close clears it, so the next
   * getInstance builds a new manager with a new helper instead of returning the closed one.
   */
  private static DatabaseManager instance = null;
  
  /**
   * Leaves the helper and handle null and opens nothing, unlike the Context constructor.
   */
  protected DatabaseManager() {
  }

  /**
   * Opening here, not on first use, makes the helper create or upgrade the schema during the first
   * getInstance call. It also lets the constructor log the version of the opened database.
   */
  private DatabaseManager(Context context) {
    databaseHelper = new MeasurementDatabaseHelper(context);
    openDatabase();
    DebugLog.info("DatabaseManager", "Database version: " + database.getVersion());
  }

  /**
   * The Context is used only when no instance exists yet, and later calls ignore it. Static
   * synchronization locks the class object, so two threads racing on the first call cannot build
   * two helpers.
   */
  public synchronized static DatabaseManager getInstance(Context context) {
    if (instance == null) {
      instance = new DatabaseManager(context);      
    }
    return instance;
  }
  
  /**
   * Returns null before the first getInstance or after close. It never creates an instance, so it
   * suits callers that have no Context.
   */
  public synchronized static DatabaseManager peekInstance() {
    return instance;
  }

  /**
   * The null check and the assignment both run under the instance lock, so concurrent callers
   * share one handle. It is called from synchronized methods, where the lock is reentrant.
   */
  private synchronized SQLiteDatabase openDatabase() {
    if (database == null) {
      database = databaseHelper.getWritableDatabase(); // opens or creates the database
    }
    return database;
  }
  
  /**
   * Failures while closing are swallowed so the caller can rethrow the original exception.
   * A handle inside a transaction stays open so the caller's endTransaction can roll it back.
   * Clearing the field makes the next openDatabase fetch a handle again.
   */
  private synchronized void resetDatabase(Throwable e) {
    DebugLog.warn("DatabaseManager", "Resetting database", e);
    try {
      if (database != null && !database.inTransaction()) {
        database.close();
      }
    } catch (Throwable t) { 
    }

    database = null;
  }
  
  /**
   * The handle is closed before the helper that produced it. Afterwards this object has no helper,
   * so later calls on it reach a null helper in openDatabase; callers must fetch a fresh manager
   * through getInstance.
   */
  public synchronized void close() {
    if (database != null) {
      database.close();
      database = null;
    }
    
    databaseHelper.close();
    databaseHelper = null;
  
    instance = null;
  }

  /**
   * Reads raw location rows, newest first. With all false, only rows whose izone_id is NULL are
   * returned. A limit of 0 or less sends no LIMIT clause, while limit 25, for example, becomes the
   * LIMIT text "25".
   */
  public synchronized List<SLMeasurement> loadLocations(boolean all, int limit) throws SQLiteException {

    SQLiteDatabase db = openDatabase();

    List<SLMeasurement> result = new ArrayList<SLMeasurement>();

    try {
      final Cursor cur = db.query("location", new String[] { "rowid", "izone_id", "timestamp", "timezone", "latitude", "longitude", "accuracy", "altitude", "bearing",
          "speed" }, (all ? null : "izone_id IS NULL"), null, null, null, "location.timestamp desc", limit > 0 ? String.valueOf(limit) : null);

      while (cur.moveToNext()) {
        // Cursor indexes follow the projection: 4 to 9 are latitude, longitude, accuracy,
        // altitude, bearing and speed, passed to Location2 in that order.
        Location2 location = new Location2(cur.getDouble(4), cur.getDouble(5), cur.getDouble(6), cur.getDouble(7), cur.getDouble(8), cur.getDouble(9));
        // A NULL izone_id becomes a null Long, so callers can tell rows that have no server id.
        // The rowid is passed first; deleteMeasurements later treats the record's key as a rowid.
        SLMeasurement record = new LocationMeasurement(cur.getLong(0), cur.isNull(1) ? null : cur.getLong(1), cur.getLong(2), cur.getLong(3), location);
        result.add(record);
      }

      cur.close();

      return result;

    } catch (SQLiteException e) {
      resetDatabase(e);
      throw e;
    }

  }


  // Insert a newly captured location measurement
  public synchronized long insertLocation(long timestamp, long timezone, ActivityAware location) throws SQLiteException {
    // Writes one location row in its own transaction and returns the rowid. izone_id is not set,
    // so loadLocations(false) picks the row up. SQLiteDatabase.insert returns -1 instead of
    // throwing when an insert fails, and that -1 is passed back to the caller unchanged.
    SQLiteDatabase db = openDatabase();
    db.beginTransaction();

    try {

      ContentValues values = new ContentValues();

      values.put("timestamp", timestamp);
      values.put("timezone", timezone);

      values.put("latitude", location.getLatitude());
      values.put("longitude", location.getLongitude());

      // Optional readings are put only when the location reports them. A missing reading leaves
      // its column unset, so the row takes the column default instead of a made-up zero.
      if (location.hasAccuracy()) {
        values.put("accuracy", location.getAccuracy());
      }
      if (location.hasAltitude()) {
        values.put("altitude", location.getAltitude());
      }
      if (location.hasSpeed()) {
        values.put("speed", location.getSpeed());
      }
      if (location.hasBearing()) {
        values.put("bearing", location.getBearing());
      }

      long locationId = db.insert("location", null, values);
      DebugLog.debug("DatabaseManager", "Stored location measurement - id = " + locationId);

      db.setTransactionSuccessful();
      return locationId;

    } catch (SQLiteException e) {
      resetDatabase(e);
      throw e;

    } finally {
      // Commits only if setTransactionSuccessful ran. An exception before that point makes
      // endTransaction roll the insert back.
      db.endTransaction();
    }
  }


  /**
   * A null list is ignored, and an empty list opens and commits an empty transaction. Each element
   * is cast to Measurement and deleted by its key as a rowid, so the list must hold Measurement
   * objects whose keys are rowids of the named table.
   */
  public synchronized void deleteMeasurements(List<? extends SLMeasurement> measurements, String table) {

    if (measurements == null) 
      return;

    SQLiteDatabase db = openDatabase();
    db.beginTransaction();

    try {
      int deleted = 0;

      for (int i = 0; i < measurements.size(); i++) {
        // A non-Measurement element throws ClassCastException, which the SQLiteException handler
        // does not catch. endTransaction in finally then rolls back the deletes made so far.
        Measurement record = (Measurement) measurements.get(i);
        deleted += db.delete(table, "rowid=" + record.getKey(), null);
      }

      // A count mismatch, such as rows that were already gone, is only logged. The transaction
      // still commits whatever was deleted.
      if (deleted == measurements.size()) {
        DebugLog.info("DatabaseManager", "Deleted " + deleted + " measurements from table " + table);
      } else {
        DebugLog.warn("DatabaseManager", "Delete affected " + deleted + " rows; expected " + measurements.size());
      }

      db.setTransactionSuccessful();

    } catch (SQLiteException e) {
      resetDatabase(e);
      throw e;

    } finally {
      db.endTransaction();
    }

  }

  // Insert a newly captured trip measurement
  public synchronized long insertTrip(long timestamp, long timezone, long endtime, double distance, TripType type, ModalityType modality, 
                                                        DecisionLevel modalityLevel, ModalityRole modalityRole, TravelObjectiveType travelObjective) throws SQLiteException {
    // Stores a locally detected trip with no places or segments. The row gets no izone_id and
    // quality UNKNOWN, and its upload flag marks it as changed locally. loadTrips(false) therefore
    // returns it, and mergeTrips does not delete it with the upload = 0 rows.
    SQLiteDatabase db = openDatabase();
    db.beginTransaction();

    try {

      ContentValues values = new ContentValues();

      values.put("timestamp", timestamp);
      values.put("timezone", timezone);

      values.put("quality", DataQuality.UNKNOWN.getValue());
      values.put("endtime", endtime);
      values.put("distance", distance);
      // Each enum is stored as its getValue integer and read back with fromInt, so these stored
      // values must stay stable across releases of the enums.
      values.put("type", type.getValue());
      values.put("modality", modality.getValue());
      values.put("modalitylevel", modalityLevel.getValue());
      values.put("userrole", modalityRole.getValue());
      values.put("objective", travelObjective.getValue());

      values.put("upload", 1); // means true, TRUE/FALSE does not exist in sqlite

      long tripId = db.insert("trip", null, values);
      DebugLog.debug("DatabaseManager", "Stored trip measurement - id = " + tripId);

      db.setTransactionSuccessful();
      return tripId;

    } catch (SQLiteException e) {
      resetDatabase(e);
      throw e;

    } finally {
      db.endTransaction();
    }
  }


  // check if the place id exists
  private boolean placeExists(SQLiteDatabase db, Long id) {

    // Answers by querying place for the izone_id. A null id counts as existing, so storeTrip and
    // storeRegularTrips never try to insert a place without an id. The caller passes its own
    // handle, so the check runs inside the caller's transaction and sees that transaction's
    // inserts.
    if (id == null)
      return true;

    final Cursor cur = db.query("place", new String[] { "izone_id" }, "izone_id=" + id, null, null, null, null);

    boolean result = false;
    if (cur.moveToFirst()) {
      result = true;
    }
    cur.close();
    return result;
  }


  // Insert a newly captured power measurement
  public synchronized long insertPower(long timestamp, long timezone, int batteryPercent, int source) throws SQLiteException {
    // Writes one battery reading row in its own transaction and returns its rowid, or -1 when the
    // insert fails. Like a location, the row has no izone_id, so loadPowerMeasurements(false)
    // returns it.
    SQLiteDatabase db = openDatabase();
    db.beginTransaction();

    try {

      ContentValues values = new ContentValues();

      values.put("timestamp", timestamp);
      values.put("timezone", timezone);

      values.put("percentage", batteryPercent);
      values.put("source", source);

      long powerId = db.insert("power", null, values);
      DebugLog.debug("DatabaseManager", "Stored power measurement - id = " + powerId);

      db.setTransactionSuccessful();
      return powerId;

    } catch (SQLiteException e) {
      resetDatabase(e);
      throw e;

    } finally {
      db.endTransaction();
    }
    
  }

  /**
   * All measurements are stored in one transaction, so one failure rolls back the whole batch. The
   * places are stored with each trip, and the flag sets the upload column of every trip row.
   */
  public synchronized void saveMeasurements(List<SLMeasurement> measurements, boolean upload) throws SQLiteException {

    SQLiteDatabase db = openDatabase();
    db.beginTransaction();

    try {

      for (SLMeasurement measurement : measurements) {
        // storeTrip casts each measurement's reading to SLTrip, so every element must carry a trip
        // reading. Any other reading type throws ClassCastException and the whole batch rolls
        // back.
        storeTrip(db, measurement, true, upload);
      }

      db.setTransactionSuccessful();

    } catch (SQLiteException e) {
      resetDatabase(e);
      throw e;

    } finally {
      db.endTransaction();
    }

  }
  
  /**
   * Replaces a trip by server id: rows with the same izone_id are deleted, then the trip is stored
   * with its places and upload 0. The new row gets a new rowid, so a rowid held from before no
   * longer finds it; findTripIdByIzoneId returns the new one.
   */
  public synchronized void replaceTrip(Trip2 trip) throws SQLiteException {

    SQLiteDatabase db = openDatabase();
    db.beginTransaction();

    try {
      
      //deleting old record
      db.delete("trip", "izone_id = ?", new String[] { String.valueOf(trip.getId()) });

      storeTrip(db, trip, true, false);

      db.setTransactionSuccessful();

    } catch (SQLiteException e) {
      resetDatabase(e);
      throw e;

    } finally {
      db.endTransaction();
    }

  }
  
  
  /**
   * Replaces one regular trip by server id. The delete and the insert share one transaction, so a
   * failure leaves the old regular trip in place.
   */
  public synchronized void replaceRegularTrip(RegularTrip regularTrip) throws SQLiteException {

    SQLiteDatabase db = openDatabase();
    db.beginTransaction();

    try {
      
      //deleting old record
      db.delete("regulartrip", "izone_id = ?", new String[] { String.valueOf(regularTrip.getId()) });
      // Only this trip is passed, so the segment locations of the other regular trips are kept.
      List<SLRegularTrip> ral = new ArrayList<SLRegularTrip> (1);
      ral.add(regularTrip);

      storeRegularTrips(db, ral, false);
      
      db.setTransactionSuccessful();

    } catch (SQLiteException e) {
      resetDatabase(e);
      throw e;

    } finally {
      db.endTransaction();
    }

  }
  
  
  
 
  /**
   * Returns the stored polyline of a trip, keyed by trip_izoneid, which storeTrip fills with the
   * trip's server id, not its rowid. The projection is one string of four comma-separated
   * expressions placed verbatim in the SELECT. The cursor therefore still has four columns, with
   * latitude at index 1 and longitude at index 2.
   */
  public synchronized List<SLLocation> loadTripSegmentLocations(long tripId) {

    List<SLLocation> result = new ArrayList<SLLocation>();

    SQLiteDatabase db = openDatabase();
    String dbName = "segmentlocation";
    
    String[] tableColumns = new String[] {       
              "segmentlocation.'order', segmentlocation.latitude, segmentlocation.longitude, segmentlocation.trip_izoneid"};
    
    String  whereQuery =  "trip_izoneid = " + tripId;
    String[] whereParams = null ;
    // order is quoted because it is an SQL keyword. Sorting ascending rebuilds the points in the
    // sequence storeTrip numbered them, which runs across all segments of the trip.
    String  orderBy = "segmentlocation.'order' ASC";
    String having = null;
    
       try {
          Cursor cur = db.query(dbName,
                            tableColumns, whereQuery,
                            whereParams, null,
                            having, orderBy);

          while (cur.moveToNext()) {
             // Each point gets latitude, longitude and a fixed 0.0. An unknown trip id yields an
             // empty list, not null.
             SLLocation location = new Location2(cur.getDouble(1), cur.getDouble(2), 0.0);
             result.add(location);
       }
       cur.close();
       return result;

     } catch (SQLiteException e) {
       resetDatabase(e);
       throw e;
     }

  }

  /**
   * Works like loadTripSegmentLocations but keys on regulartrip_izoneid, the server id that
   * storeRegularTrips writes, and returns Location2 objects directly.
   */
  public synchronized List<Location2> loadRegularTripSegmentLocations(long regularTripId) {
    
    List<Location2> result = new ArrayList<Location2>();

    SQLiteDatabase db = openDatabase();
    String dbName = "segmentlocation";
 
    String[] tableColumns = new String[] {       
        "segmentlocation.'order', segmentlocation.latitude, segmentlocation.longitude, segmentlocation.regulartrip_izoneid"};

    String  whereQuery =  "regulartrip_izoneid = " + regularTripId;
    String[] whereParams = null ;
    String  orderBy = "segmentlocation.'order' ASC";
    String having = null;

     try {
        Cursor cur = db.query(dbName,
                          tableColumns, whereQuery,
                          whereParams, null,
                          having, orderBy);

        while (cur.moveToNext()) {
           Location2 location = new Location2(cur.getDouble(1), cur.getDouble(2), 0.0);
           result.add(location);
       }
       cur.close();
       return result;
        
     } catch (SQLiteException e) {
       resetDatabase(e);
       throw e;
     }
  }
  
  /**
   * Builds the WHERE text from the flags. With all false and enrouteOnly true it becomes
   * "(izone_id IS NULL OR upload = 1) AND (type=N)", where N is the ENROUTE value. With all true
   * and enrouteOnly false there is no filter. sortByTimestamp orders newest first; otherwise no
   * order is requested.
   */
  public synchronized List<SLMeasurement> loadTrips(boolean all, boolean enrouteOnly, boolean sortByTimestamp, int limit) throws SQLiteException {

    SQLiteDatabase db = openDatabase();
    String  whereQuery = null;
    
    List<SLMeasurement> trips = new ArrayList<SLMeasurement>();

    if ( !all ) {
      // Without all, only trips with no server id yet or with local changes are returned, which
      // are the rows still to upload.
      whereQuery = "(izone_id IS NULL OR upload = 1)";
    }
    
    if ( enrouteOnly ) {

      if( whereQuery != null ){
          whereQuery += " AND (" + "type"
              + "=" +
              TripType.ENROUTE.getValue() +")" ;
      }else{
          whereQuery = "type=" + TripType.ENROUTE.getValue();
      }
    }
    
    try {

      String[] tableColumns = new String[] {       
              "rowid",
              "izone_id",
              "timestamp",
              "timezone",
              "endtime",
              "distance",
              "type",
              "modality",
              "modalitylevel",
              "userrole",
              "objective",
              "total_cost",
              "quality",
              "num_passengers",
              "groupid"};
      

      String[] whereArgs = null;
      String   groupBy = null;
      String   having = null;
      String   orderBy = sortByTimestamp ? "timestamp DESC" : null;
      // SQLite applies the LIMIT before the duration check below. Rows skipped there still use up
      // the limit, so fewer than limit trips can come back.
      String   limitQuery = limit > 0 ? String.valueOf(limit) : null; 
      
      final Cursor cursor = db.query("trip", tableColumns,
                                       whereQuery, whereArgs,
                                       groupBy, having,
                                       orderBy, limitQuery);

      while (cursor.moveToNext()) {

        // Trips whose endtime is not after their timestamp have zero or negative duration and are
        // left out.
        if( cursor.getLong(4) <= cursor.getLong(2) ){
            continue;
        }
         
        // The reading gets start and end time, distance, the five enums, null places, total_cost
        // as null when the column is NULL, the passenger count and the group id string.
        SpentAward2 reading = new SpentAward2(cursor.getLong(2),
            cursor.getLong(4), cursor.getDouble(5), TripType.fromInt(cursor.getInt(6)),
            ModalityType.fromInt(cursor.getInt(7)), DecisionLevel.fromInt(cursor.getInt(8)),
            ModalityRole.fromInt(cursor.getInt(9)), TravelObjectiveType.fromInt(cursor.getInt(10)), null,
            cursor.isNull(11) ? null : cursor.getDouble(11),
            cursor.getInt(13),
            cursor.getString(14));

        // The Trip2 carries the rowid as key, the server id as a nullable Long, and the timezone.
        // Quality is set after construction from column 12.
        Trip2 trip = new Trip2(cursor.getLong(0),
                                                 cursor.isNull(1) ? null : cursor.getLong(1),
                                                 cursor.getLong(3),reading);
        trip.setQuality(DataQuality.fromInt(cursor.getInt(12)));
        trips.add(trip);

      }

      cursor.close();


    } catch (SQLiteException e) {
      resetDatabase(e);
      throw e;
    }
    
    return trips;
  }

  /**
   * Loads ENROUTE trips with their places, newest first. The LEFT JOINs give one row per trip and
   * place, or one row with NULL place columns for a trip without places. Rows come sorted by trip
   * timestamp and then place order, and the loop folds consecutive rows with the same trip rowid
   * into one Trip2. At most 50 trips are returned, and an empty result gives an empty list.
   */
  public synchronized List<SLMeasurement> loadTripsWithPlaces() throws SQLiteException {

    List<SLMeasurement> trips = new ArrayList<SLMeasurement>();

    SQLiteDatabase db = openDatabase();
    
    try {
      
        String dbName = "trip LEFT JOIN tripplaces ON trip.rowid = tripplaces.trip_id"
            + " LEFT JOIN place ON tripplaces.place_id = place.izone_id";
      
      // Index map for this projection: 0 to 10 are trip fields, 11 is the place order, 12 to 20
      // are place fields, 22 and 23 are the stay fields, 24 is quality, 26 passengers, 27 group
      // id, and 28 and 29 the patterns. trip.total_cost appears at both 21 and 25, and the code
      // reads 25.
      String[] tableColumns = new String[] {
            "trip.rowid",
            "trip.izone_id",
            "trip.timestamp",
            "trip.timezone",
            "trip.endtime",
            "trip.distance",
            "trip.type",
            "trip.modality",
            "trip.modalitylevel",
            "trip.userrole",
            "trip.objective",
            "tripplaces.'order'",
            "place.rowid",
            "place.izone_id",
            "place.name",
            "place.type",
            "place.latitude",
            "place.longitude",
            "place.accuracy",
            "place.level",
            "place.last_changed",
            "trip.total_cost",
            "place.stay_percentage",
            "place.stay_duration",
            "trip.quality",
            "trip.total_cost",
            "trip.num_passengers",
            "trip.groupid",
            "place.dayhourPattern",
            "place.weekdayPattern"};

      String  whereQuery =  "trip.type=" + TripType.ENROUTE.getValue();
      String[] whereParams = null ;
      String  groupBy = null;
      String having = null;
      String   orderBy = "trip.timestamp DESC, tripplaces.'order' ASC";
      String limitQuery =  null;
      
      final Cursor cursor = db.query(dbName,
                        tableColumns, whereQuery,
                        whereParams, groupBy,
                        having, orderBy, limitQuery);
      
      List<SLPersonalPlace> places = new ArrayList<SLPersonalPlace>();
      Trip2 trip = null;
      // Holds the rowid of the trip being assembled, not its izone_id. -1 matches no automatically
      // assigned rowid, so the first valid row always starts a new trip.
      long tripIZoneId = -1;
      if (cursor.moveToFirst()) {
         // ignore all trips with duration 0 or negative
         if( cursor.getLong(4) > cursor.getLong(2) ){ //do not include trips with no duration
             tripIZoneId = cursor.getLong(0);
             // A NULL place.name at index 14 marks a trip row with no joined place, so no
             // PersonalPlace is built for that row.
             if (!cursor.isNull(14)) {
                 // add place
                 if (places != null)
                     places.add(new PersonalPlace(cursor.getLong(12),cursor
                         .getLong(13),cursor.getString(14),cursor
                         .getString(15),cursor.getInt(19),cursor
                         .getDouble(16),cursor.getDouble(17),cursor
                         .getDouble(18),cursor.getLong(20),cursor
                         .isNull(22) ? null : cursor
                         .getDouble(22),cursor.isNull(23) ? null
                         : cursor.getLong(23), cursor
                         .getString(28), cursor.getString(29)));
             }

               SpentAward2 reading = new SpentAward2(cursor.getLong(2),cursor
                   .getLong(4),cursor.getDouble(5), TripType
                   .fromInt(cursor.getInt(6)), ModalityType
                   .fromInt(cursor.getInt(7)),DecisionLevel
                   .fromInt(cursor.getInt(8)),ModalityRole
                   .fromInt(cursor.getInt(9)),TravelObjectiveType
                   .fromInt(cursor.getInt(10)), places,cursor
                   .isNull(25) ? null : cursor.getDouble(25),cursor
                   .getInt(26), cursor.getString(27));

               trip = new Trip2(cursor.getLong(0), cursor
                   .isNull(1) ? null : cursor.getLong(1), cursor
                   .getLong(3), reading);
               trip.setQuality(DataQuality.fromInt(cursor
                   .getInt(24)));
         }
      

        // Further rows of the current trip append places to the list already handed to its
        // SpentAward2. A new rowid finishes the previous trip and starts a fresh list.
        while (cursor.moveToNext()) {

          // A skipped row leaves tripIZoneId unchanged, so a later valid row with a new rowid
          // still closes the current trip as usual.
          if( cursor.getLong(4) <= cursor.getLong(2) ){//do not include trips with no duration
              continue;
          }
          
          // check for duplicate as a result of the join with trip places
          long nextTripIZoneId = cursor.getLong(0);
          if( tripIZoneId == nextTripIZoneId ){
              // add place
              if (!cursor.isNull(14)) {
                // add place
                if (places != null)
                  places.add(new PersonalPlace(cursor.getLong(12), cursor.getLong(13), cursor.getString(14), cursor.getString(15), cursor.getInt(19),
                      cursor.getDouble(16), cursor.getDouble(17), cursor.getDouble(18), cursor.getLong(20), cursor.isNull(22) ? null : cursor.getDouble(22),
                      cursor.isNull(23) ? null : cursor.getLong(23), cursor.getString(28), cursor.getString(29)));
              }
            }else {
            // The finished trip is added only when one exists and fewer than 50 have been
            // collected; trips after that are still parsed but dropped. Trace: rows (7, place X),
            // (7, place Y), (5, no place) yield trip 7 with X and Y, added here when row 5 starts,
            // and trip 5 with no places, added after the loop.
            if(trip != null && trips.size() < 50 )
                trips.add(trip);
            // A new list is needed because the old one now belongs to the finished trip's reading
            // and must not receive the next trip's places.
            places = new ArrayList<SLPersonalPlace>();
            tripIZoneId = nextTripIZoneId;

            if (!cursor.isNull(14)) {
              // add place
              if (places != null)
                places.add(new PersonalPlace(cursor.getLong(12), cursor.getLong(13), cursor.getString(14), cursor.getString(15), cursor.getInt(19),
                    cursor.getDouble(16), cursor.getDouble(17), cursor.getDouble(18), cursor.getLong(20), cursor.isNull(22) ? null : cursor.getDouble(22),
                    cursor.isNull(23) ? null : cursor.getLong(23), cursor.getString(28), cursor.getString(29)));
            }

            SpentAward2 reading = new SpentAward2(cursor.getLong(2), cursor.getLong(4), 
                cursor.getDouble(5), TripType.fromInt(cursor.getInt(6)), ModalityType.fromInt(cursor.getInt(7)),
                DecisionLevel.fromInt(cursor.getInt(8)), ModalityRole.fromInt(cursor.getInt(9)), TravelObjectiveType.fromInt(cursor.getInt(10)), places,
                cursor.isNull(25) ? null : cursor.getDouble(25), cursor.getInt(26), cursor.getString(27));
                    
            trip = new Trip2(cursor.getLong(0), cursor.isNull(1) ? null : cursor.getLong(1), cursor.getLong(3), reading);
            trip.setQuality(DataQuality.fromInt(cursor.getInt(24)));
            
          }
        }
          
        // Inside the loop a trip is added only when the next one starts, so the last assembled
        // trip is added here, under the same 50 cap.
        if( trip != null && trips.size() < 50 )
                trips.add(trip);
      }
      
      cursor.close();
        
    } catch (SQLiteException e) {
      resetDatabase(e);
      throw e;
    }
    
    return trips;
}
 
  /**
   * Loads one trip by rowid with its places through the same joins, and returns null when no row
   * matches. This projection lists total_cost once, so indexes shift compared with
   * loadTripsWithPlaces: 21 total_cost, 24 quality, 25 passengers, 26 group id, 27 and 28 the
   * patterns.
   */
  public synchronized Trip2 loadTrip(long rowId) throws SQLiteException {

    SQLiteDatabase db = openDatabase();
    
    Trip2 trip = null;

    try {
      DebugLog.debug("DatabaseManager", "Retrieving trip measurement with rowId " + rowId);

      String dbName = "trip LEFT JOIN tripplaces ON trip.rowid = tripplaces.trip_id"
          + " LEFT JOIN place ON tripplaces.place_id = place.izone_id";
      
      String[] tableColumns = new String[] {
            "trip.rowid",
            "trip.izone_id",
            "trip.timestamp",
            "trip.timezone",
            "trip.endtime",
            "trip.distance",
            "trip.type",
            "trip.modality",
            "trip.modalitylevel",
            "trip.userrole",
            "trip.objective",
            "tripplaces.'order'",
            "place.rowid",
            "place.izone_id",
            "place.name",
            "place.type",
            "place.latitude",
            "place.longitude",
            "place.accuracy",
            "place.level",
            "place.last_changed",
            "trip.total_cost",
            "place.stay_percentage",
            "place.stay_duration",
            "trip.quality",
            "trip.num_passengers",
            "trip.groupid",
            "place.dayhourPattern",
            "place.weekdayPattern"};

      String  whereQuery =  "trip.rowid = " + rowId;
      String[] whereParams = null ;
      String  groupBy = null;
      String having = null;
      String   orderBy = "trip.timestamp DESC, tripplaces.'order' ASC";
      String limitQuery =  null;
      
      
      final Cursor cursor = db.query(dbName, tableColumns, whereQuery, whereParams, groupBy, having, orderBy, limitQuery);

      List<SLPersonalPlace> places = null;
      
      while (cursor.moveToNext()) {

        // The trip fields come from the first row only, since later rows repeat them and differ
        // only in place columns.
        if (trip == null) {
          // The place list exists only if the first row has a joined place. Its capacity is the
          // row count, which equals the number of places. A trip without places keeps a null list
          // in its reading.
          if (!cursor.isNull(14))
            places = new ArrayList<SLPersonalPlace>(cursor.getCount());

          SpentAward2 reading = new SpentAward2(cursor.getLong(2), cursor.getLong(4), 
              cursor.getDouble(5), 
              TripType.fromInt(cursor.getInt(6)), 
              ModalityType.fromInt(cursor.getInt(7)),
              DecisionLevel.fromInt(cursor.getInt(8)),
              ModalityRole.fromInt(cursor.getInt(9)),
              TravelObjectiveType.fromInt(cursor.getInt(10)), 
              places,
              cursor.isNull(21) ? null: cursor.getDouble(21),
              cursor.getInt(25),
              cursor.getString(26));
          
          trip = new Trip2(cursor.getLong(0), cursor.isNull(1) ? null : cursor.getLong(1), cursor.getLong(3), reading);
          trip.setQuality(DataQuality.fromInt(cursor.getInt(24)));

        }

        // Once the list exists, every row adds its place once, the first row included, in the
        // order given by the ORDER BY.
        if (places != null) {
          places.add(new PersonalPlace(cursor.getLong(12), cursor.getLong(13), 
                          cursor.getString(14), cursor.getString(15), cursor.getInt(19),
                          cursor.getDouble(16), cursor.getDouble(17), cursor.getDouble(18), cursor.getLong(20), 
                          cursor.isNull(22) ? null: cursor.getDouble(22),
                          cursor.isNull(23) ? null: cursor.getLong(23), cursor.getString(27), cursor.getString(28)));
        }

      }
      cursor.close();

    } catch (SQLiteException e) {
      resetDatabase(e);
      throw e;
    }
    
    return trip;
  }

  /**
   * Sets modality and decision level on one trip and flags it for upload, so mergeTrips and
   * replaceTrips keep it as a locally changed trip. The commit needs exactly one updated row. An
   * unknown rowid updates nothing, so nothing is committed and no error is raised.
   */
  public synchronized void updateTripModality(long rowId, ModalityType modality, DecisionLevel level) {

    DebugLog.debug("DatabaseManager", "Updating trip measurement with rowId " + rowId + " to modality " + modality + " and decision level " + level);

    SQLiteDatabase db = openDatabase();
    db.beginTransaction();

    try {

      ContentValues values = new ContentValues();

      values.put("modality", modality.getValue());
      values.put("modalitylevel", level.getValue());
      values.put("upload", 1); // means true, TRUE/FALSE does not exist in sqlite

      int affected = db.update("trip", values, "rowid=" + rowId, null);
      if (affected == 1) {
        db.setTransactionSuccessful();
      }

    } catch (SQLiteException e) {
      resetDatabase(e);
      throw e;

    } finally {
      db.endTransaction();
    }
  }

  /**
   * Does the same single-row update as updateTripModality for the userrole column. It commits only
   * when one row matched, and sets upload so later server merges keep the change.
   */
  public synchronized void updateTripRole(long rowId, ModalityRole role) {

    DebugLog.debug("DatabaseManager", "Updating trip measurement with rowId " + rowId + " to modality role " + role);

    SQLiteDatabase db = openDatabase();
    db.beginTransaction();

    try {

      ContentValues values = new ContentValues();

      values.put("userrole", role.getValue());
      values.put("upload", 1); // means true, TRUE/FALSE does not exist in sqlite

      int affected = db.update("trip", values, "rowid=" + rowId, null);
      if (affected == 1) {
        db.setTransactionSuccessful();
      }

    } catch (SQLiteException e) {
      resetDatabase(e);
      throw e;

    } finally {
      db.endTransaction();
    }
  }

  /**
   * Writes the objective column of one trip by rowid and flags it for upload. Zero matched rows
   * end the transaction without a commit and without an error.
   */
  public synchronized void updateTripObjective(long rowId, TravelObjectiveType objective) {

    DebugLog.debug("DatabaseManager", "Updating trip measurement with rowId " + rowId + " to travel objective " + objective);

    SQLiteDatabase db = openDatabase();
    db.beginTransaction();

    try {

      ContentValues values = new ContentValues();

      values.put("objective", objective.getValue());
      values.put("upload", 1); // means true, TRUE/FALSE does not exist in sqlite

      int affected = db.update("trip", values, "rowid=" + rowId, null);
      if (affected == 1) {
        db.setTransactionSuccessful();
      }

    } catch (SQLiteException e) {
      resetDatabase(e);
      throw e;

    } finally {
      db.endTransaction();
    }
  }

  /**
   * Overrides the quality stored by insertTrip or storeTrip and flags the trip for upload. The
   * loaders read the value back through DataQuality.fromInt.
   */
  public synchronized void updateTripQuality(long rowId, DataQuality quality) {

    DebugLog.debug("DatabaseManager", "Updating trip measurement with rowId " + rowId + " to data quality " + quality);

    SQLiteDatabase db = openDatabase();
    db.beginTransaction();

    try {

      ContentValues values = new ContentValues();

      values.put("quality", quality.getValue());
      values.put("upload", 1); // means true, TRUE/FALSE does not exist in sqlite

      int affected = db.update("trip", values, "rowid=" + rowId, null);
      if (affected == 1) {
        db.setTransactionSuccessful();
      }

    } catch (SQLiteException e) {
      resetDatabase(e);
      throw e;

    } finally {
      db.endTransaction();
    }
  }
    

  /**
   * Stores the passenger count that the trip loaders read back from num_passengers, and flags the
   * trip for upload. The commit needs exactly one updated row.
   */
  public synchronized void updateTripPassengers(long rowId, int numPassengers) {

    DebugLog.debug("DatabaseManager", "Updating trip measurement with rowId " + rowId + " to number of passengers " + numPassengers);

    SQLiteDatabase db = openDatabase();
    db.beginTransaction();

    try {

      ContentValues values = new ContentValues();

      values.put("num_passengers", numPassengers);
      values.put("upload", 1); // means true, TRUE/FALSE does not exist in sqlite

      int affected = db.update("trip", values, "rowid=" + rowId, null);
      if (affected == 1) {
        db.setTransactionSuccessful();
      }

    } catch (SQLiteException e) {
      resetDatabase(e);
      throw e;

    } finally {
      db.endTransaction();
    }
  }
    
  /**
   * Reads battery rows; with all false, only those without izone_id. No ORDER BY is sent, so rows
   * come in the order SQLite returns them, and a limit keeps the first rows of that order, which
   * are not necessarily the newest.
   */
  public synchronized List<BasicReading> loadPowerMeasurements(boolean all, int limit) throws SQLiteException {

    SQLiteDatabase db = openDatabase();

    List<BasicReading> result = new ArrayList<BasicReading>();

    try {

      final Cursor cur = db.query("power", new String[] { "rowid", "izone_id", "timestamp", "timezone",
          "percentage", "source" }, (all ? null : "izone_id IS NULL"), null, null, null, null,
          limit > 0 ? String.valueOf(limit) : null);

      while (cur.moveToNext()) {
        // PowerReading gets percentage and source as ints. The record gets rowid, nullable server
        // id, timestamp and timezone.
        PowerReading reading = new PowerReading(cur.getInt(4), cur.getInt(5));
        BasicReading record = new BasicReading(cur.getLong(0), cur.isNull(1) ? null : cur.getLong(1), cur.getLong(2), cur.getLong(3), reading);
        result.add(record);
      }

      cur.close();

      return result;

    } catch (SQLiteException e) {
      resetDatabase(e);
      throw e;
    }

  }
/**
	 * Deletes all trip places whose trip no longer exists.
	 */
	private synchronized void deleteOrphanTripPlaces(SQLiteDatabase db) {

		// Runs on the caller's handle inside its transaction, after trips were deleted. tripplaces
		// rows are keyed by trip rowid, and nothing else removes them when their trip goes away.
		int deleted = db.delete("tripplaces", "trip_id NOT IN (SELECT rowid FROM trip)", null);
		Log.i("DatabaseManager", "Deleted " + deleted
				+ " trip->place relations since they are no longer relevant");

	}

	  /**
	   * Refreshes the given server trips without losing local edits. It deletes the listed ids
	   * whose upload is 0, snapshots the izone_ids still present, then stores every listed trip
	   * missing from the snapshot. Example: for ids 10, 11 and 12, where 10 is stored with upload
	   * 0, 11 with upload 1 and 12 is absent, 10 is replaced, 11 is kept and 12 is added.
	   */
	  public synchronized void replaceTrips(List<SLMeasurement> trips) throws SQLiteException {

	    SQLiteDatabase db = openDatabase();
	    db.beginTransaction();

	    try {

	      // first delete the given trips that have not been changed locally
	      StringBuilder builder = new StringBuilder();
	      // Produces text such as "trip.izone_id IN ( 10, 11, 12)", with the ids written in as
	      // numbers, not bound arguments.
	      builder.append("trip.").append("izone_id").append(" IN ( ");
	      for (int i = 0; i < trips.size(); i++) {
	        if (i > 0)
	          builder.append(", ");
	        builder.append(trips.get(i).getId());
	      }
	      builder.append(")");

	      // Only unmodified copies are deleted. Rows with upload 1 hold local changes and stay.
	      db.delete("trip", builder.toString() + " AND " + "upload" + " = 0", null);
	      deleteOrphanTripPlaces(db);

	      // The snapshot is taken after the delete, so it holds only ids that are still stored. A
	      // listed trip is inserted only when its id is absent, which keeps two rows from sharing
	      // an izone_id.
	      Set<Long> snapshot = new HashSet<Long>();
	      Cursor cur = db.query("trip", new String[] { "izone_id" }, "izone_id IS NOT NULL", null, null, null, null);

	      while (cur.moveToNext()) {
	        snapshot.add(cur.getLong(0));
	      }
	      cur.close();

	      // re-insert the deleted trips
	      for (int i = 0; i < trips.size(); i++) {
	        SLMeasurement trip = trips.get(i);
	        if (!snapshot.contains(trip.getId())) {
	          // The trip is stored with its places and upload 0, so a later replace or merge may
	          // overwrite it again.
	          storeTrip(db, trip, true, false);
	        }
	      }

	      db.setTransactionSuccessful();

	    } catch (SQLiteException e) {
	      resetDatabase(e);
	      throw e;

	    } finally {
	      db.endTransaction();
	    }

	  }

	  /**
	   * Only logs each izone_id that appears more than once; nothing is changed or thrown. Rows
	   * with a NULL izone_id are not checked.
	   */
	  public synchronized void verifyTripIds() throws SQLiteException {

	    SQLiteDatabase db = openDatabase();

	    try {

	      Set<Long> set = new HashSet<Long>();
	      Cursor cur = db.query("trip", new String[] { "izone_id" }, "izone_id IS NOT NULL", null, null, null, null);

	      while (cur.moveToNext()) {
	        Long id = cur.getLong(0);
	        if (set.contains(id)) {
	          DebugLog.error("DatabaseManager", "Trips are not valid, id = " + id + " appears more than once");
	        }
	        set.add(id);
	      }
	      cur.close();

	    } catch (SQLiteException e) {
	      resetDatabase(e);
	      throw e;
	    }

	  }


	  /**
	   * Syncs the trip table with a full server list in one transaction. Every trip with upload 0
	   * is deleted, and trips with upload 1 survive. A server trip is stored unless a surviving
	   * local trip has its id. Finally, segment points are removed for ids stored before but
	   * missing from the list. Example: local ids 1, 2 and 3, with only 2 modified, and server ids
	   * 1, 2 and 4: 1 and 4 are stored, 2 is kept, and the segments of 3 are deleted.
	   */
	  public synchronized void mergeTrips(List<SLMeasurement> trips) throws SQLiteException {

	    SQLiteDatabase db = openDatabase();

	    DebugLog.debug("DatabaseManager", "Merging " + trips.size() + " trips with local database...");

	    db.beginTransaction();

	    try {

	      // collect the trips in the local database
	      Set<Long> local = new HashSet<Long>();
	      {
	        // Taken before the delete so it includes unmodified trips. It is used at the end to
	        // find ids the server no longer sends.
	        Cursor cur = db.query("trip", new String[] { "izone_id" }, "izone_id IS NOT NULL", null, null, null, null);
	        while (cur.moveToNext()) {
	          local.add(cur.getLong(0));
	        }
	        cur.close();
	      }

	      // delete all trips that have been uploaded to the server already
	      int deleted = db.delete("trip", "upload = 0", null);
	      Log.i("DatabaseManager", "Deleted " + deleted + " trips since they have been uploaded to the server already");

	      deleteOrphanTripPlaces(db);

	      // collect the trips remaining in the local database
	      Set<Long> snapshot = new HashSet<Long>();
	      {
	        Cursor cur = db.query("trip", new String[] { "izone_id" }, "izone_id IS NOT NULL", null, null, null, null);
	        while (cur.moveToNext()) {
	          snapshot.add(cur.getLong(0));
	        }
	        cur.close();
	      }
	      DebugLog.info("DatabaseManager", snapshot.size() + " trips remaining that have been changed after the first upload");

	      for (int i = 0; i < trips.size(); i++) {
	        SLMeasurement trip = trips.get(i);
	        Long id = trip.getId();

	        // Every id the server sends leaves the local set, whether or not it is stored now, so
	        // only ids absent from the server list are left there.
	        local.remove(id);

	        // The trips that survived the delete are exactly the locally modified ones, so their
	        // local version wins over the server copy.
	        if (!snapshot.contains(id)) {
	          storeTrip(db, trip, true, false);
	        } else {
	          DebugLog.info("DatabaseManager", "Trip with id " + id + " has been modified locally - ignoring server update");
	        }
	      }

	      // delete the segment locations that are in the local database, but were not in the result from the server
	      for (Long id : local) {
	        DebugLog.info("DatabaseManager", "Removing segment locations for old trip " + id);
	        db.delete("segmentlocation", "trip_izoneid = ?", new String[] { String.valueOf(id) });
	      }

	      db.setTransactionSuccessful();

	    } catch (SQLiteException e) {
	      resetDatabase(e);
	      throw e;

	    } finally {
	      db.endTransaction();
	    }

	  }

	  /**
	   * Inserts one trip row and returns its rowid. It never updates, so callers delete any
	   * earlier copy first. When storePlaces is set, places are inserted or updated and linked in
	   * list order. When the reading has segments, the segment points keyed by the server id are
	   * rewritten. The reading must be an SLTrip, or the cast throws.
	   */
	  private long storeTrip(SQLiteDatabase db, SLMeasurement measurement, boolean storePlaces, boolean upload) throws SQLiteException {

	    SLTrip reading = (SLTrip) measurement.getReading();

	    ContentValues values = new ContentValues();

	    // A null id leaves izone_id NULL, one of the states that loadTrips(false) selects as not
	    // yet uploaded.
	    if (measurement.getId() != null)
	      values.put("izone_id", measurement.getId());

	    values.put("timestamp", measurement.getTimestamp());
	    values.put("timezone", measurement.getTimezone());

	    values.put("quality", measurement.getQuality().getValue());
	    // endtime is derived rather than read from the reading: a timestamp of 1,000,000 with
	    // validity 600,000 gives 1,600,000. The loaders skip trips whose endtime is not after
	    // their timestamp, so a validity of zero hides the trip from them.
	    values.put("endtime", measurement.getTimestamp() + measurement.getValidity());

	    values.put("distance", reading.getDistance());
	    values.put("type", reading.getType().getValue());
	    values.put("modality", reading.getModality().getValue());
	    values.put("modalitylevel", reading.getModalityLevel().getValue());
	    values.put("userrole", reading.getUserRole().getValue());
	    values.put("objective", reading.getMainObjective().getValue());

	    // upload 1 marks the row as locally changed. Stores of server data pass false so later
	    // merges may replace them.
	    values.put("upload", upload ? 1 : 0);

	    values.put("total_cost", reading.getTotalCost());
	    values.put("num_passengers", reading.getNumberOfPassengers());
	    values.put("groupid", reading.getGroupId());

	    long tripId = db.insert("trip", null, values);
	    DebugLog.debug("DatabaseManager", "Stored trip measurement - id = " + tripId);

	    // handle the trip places
	    if (storePlaces) {
	      List<SLPersonalPlace> places = reading.getPlaces();
	      if (places != null && !places.isEmpty()) {

	        for (int i = 0; i < places.size(); i++) {
	          SLPersonalPlace place = places.get(i);

	          // check if this place already exists
	          if (!placeExists(db, place.getId())) {
	            DebugLog.debug("DatabaseManager", "Place with id " + place.getId() + " does not exist yet; adding it...");
	            insertPlace(db, place);
	          }
	          // else update the place (all fields including any user changes)
	          else {
	            if (updatePlace(db, place) > 0) {
	              DebugLog.debug("DatabaseManager", "Place with id " + place.getId() + " updated");
	            } else {
	              DebugLog.error("DatabaseManager", "Failed to update place with id " + place.getId());
	            }
	          }

	          // insert the trip place order
	          values = new ContentValues();
	          // The link uses the trip's new rowid but the place's izone_id, matching the joins in
	          // loadTrip and loadTripsWithPlaces. 'order' is the place's index in the list,
	          // starting at 0.
	          values.put("trip_id", tripId);
	          values.put("place_id", place.getId());
	          values.put("'order'", i);

	          db.insert("tripplaces", null, values);

	        }

	      }
	    }

	    // handle the trip segments
	    List<SLInfraSegment> segments = reading.getSegments();
	    if (segments != null && !segments.isEmpty()) {

	      // first delete any previous segment locations
	      db.delete("segmentlocation", "trip_izoneid = ?", new String[] { String.valueOf(measurement.getId()) });

	      DebugLog.debug("DatabaseManager", "Storing trip segments - id = " + measurement.getId() + " #segments = " + segments.size());

	      // The counter runs across segments, so all points form one sequence: segments of 3 and 2
	      // points get orders 0 to 4.
	      int order = 0;
	      for (int seg = 0; seg < segments.size(); seg++) {

	        SLInfraSegment segment = segments.get(seg);
	        List<SLLocation> infraLocations = segment.getLocations();

	        for (int i = 0; i < infraLocations.size(); i++) {
	          SLLocation location = infraLocations.get(i);

	          values = new ContentValues();
	          values.put("trip_izoneid", measurement.getId());
	          values.put("'order'", order);

	          values.put("latitude", location.getLatitude());
	          values.put("longitude", location.getLongitude());

	          db.insert("segmentlocation", null, values);

	          order++;
	        }

	      }

	      DebugLog.debug("DatabaseManager", "Stored trip segments - id = " + measurement.getId() + " #locations = " + order);

	    } else {

	      // 1000 × 60 × 60 × 24 × 2 is 172,800,000 ms. A trip that started less than two days ago
	      // and arrives without segments loses its stored points; an older one keeps them.
	      if (System.currentTimeMillis() - measurement.getTimestamp() < 1000L * 60 * 60 * 24 * 2) { // two days
	        DebugLog.debug("DatabaseManager", "Removing trip segments for recent trip - id = " + measurement.getId());
	        db.delete("segmentlocation", "trip_izoneid = ?", new String[] { String.valueOf(measurement.getId()) });
	      }

	    }

	    return tripId;

	  }

	  
	  /**
	   * Inserts every place column, the server id included, and returns the new rowid, or -1 when
	   * the insert fails.
	   */
	  private long insertPlace(SQLiteDatabase db, SLPersonalPlace place) {

	    ContentValues values = new ContentValues();

	    values.put("izone_id", place.getId());
	    values.put("name", place.getName());

	    values.put("type", place.getType());
	    values.put("latitude", place.getLatitude());
	    values.put("longitude", place.getLongitude());
	    values.put("accuracy", place.getAccuracy());
	    values.put("level", place.getLevel());
	    values.put("last_changed", place.getLastChanged());

	    values.put("stay_duration", place.getStayDuration());
	    values.put("stay_percentage", place.getStayPercentage());
	    
	    values.put("dayhourPattern", place.getDayhourPattern());
	    values.put("weekdayPattern", place.getWeekdayPattern());

	    return db.insert("place", null, values);

	  }

	  /**
	   * Overwrites every column except izone_id on the row matching the place's server id, and
	   * returns the number of rows changed. A result of 0 means no row matched, and storeTrip logs
	   * it as an error.
	   */
	  private int updatePlace(SQLiteDatabase db, SLPersonalPlace place) {

	    ContentValues values = new ContentValues();

	    values.put("name", place.getName());
	    values.put("type", place.getType());
	    values.put("latitude", place.getLatitude());
	    values.put("longitude", place.getLongitude());
	    values.put("accuracy", place.getAccuracy());
	    values.put("level", place.getLevel());
	    values.put("last_changed", place.getLastChanged());

	    values.put("stay_duration", place.getStayDuration());
	    values.put("stay_percentage", place.getStayPercentage());
	    
	    values.put("dayhourPattern", place.getDayhourPattern());
	    values.put("weekdayPattern", place.getWeekdayPattern());

	    return db.update("place", values, "izone_id=" + place.getId(), null);

	  }

	  
	  /**
	   * Replaces all profile data in one transaction, so a failure keeps the old data. Profiles,
	   * statistics, regular trips, their place links and every emission tied to a profile or
	   * statistic are deleted before the given profiles are stored. An empty list just clears
	   * those tables.
	   */
	  public synchronized void saveMobilityProfiles(List<ProfileMeasurement> mobilityProfiles) {
		    SQLiteDatabase db = openDatabase();
		    db.beginTransaction();

		    try {
		      
		      db.delete("mobilityprofile", null, null);
		      db.delete("modalitystatistic", null, null);
		      db.delete("regulartrip", null, null);
		      db.delete("regulartripplaces", null, null);
		      
		      // Emission rows that reference neither a profile nor a statistic are left alone;
		      // only rows owned by those tables are cleared.
		      db.delete("emission", "mobilityprofile_id IS NOT NULL OR modalitystatistic_id IS NOT NULL", null);
		      // Places not linked to any trip are dropped, including places used only by regular
		      // trips. storeRegularTrips inserts again any place it needs that is then missing.
		      int deleted = db.delete("place", "izone_id NOT IN (SELECT DISTINCT place_id FROM tripplaces)", null);
		      DebugLog.info("DatabaseManager", "Deleted " +deleted+" places because they are not referred to anymore");
		      
		      for(int i=0; i< mobilityProfiles.size(); i++){
		    	  ProfileMeasurement mp = mobilityProfiles.get(i);
		    	  DebugLog.debug("DatabaseManager", "Processing mobility profile for duration "+mp.getValidity());
		    	  storeMobilityProfile(db, mp);
		      }
		      db.setTransactionSuccessful();
		      
		    } catch (SQLiteException e) {
		      resetDatabase(e);
		      throw e;
		    } finally {
		      db.endTransaction();
		    }
		  }
	  
/**
 * Inserts the profile row and uses its rowid as the parent key. Each statistic row gets it as
 * mobilityprofile_id, each statistic's emissions get the statistic rowid, and the profile's total
 * emissions get the profile rowid. One ContentValues is cleared before each child row so no column
 * carries over. The statistic and emission lists must be non-null.
 */
private long storeMobilityProfile(SQLiteDatabase db, ProfileMeasurement mobilityProfileMeasurement) throws SQLiteException {
	  
    ContentValues tempCV = new ContentValues();
    MobilityProfile mobilityProfile = (MobilityProfile)mobilityProfileMeasurement.getReadingDetail();
    
    tempCV.put("izone_id", mobilityProfileMeasurement.getId());
    tempCV.put("timestamp", mobilityProfileMeasurement.getTimestamp());
    tempCV.put("timezone", mobilityProfileMeasurement.getTimezone());

    tempCV.put("quality", mobilityProfileMeasurement.getQuality().getValue());
    // period stores the measurement's validity, which loadMobilityProfile restores with
    // setValidity.
    tempCV.put("period", mobilityProfileMeasurement.getValidity());   

    tempCV.put("total_observation_time", mobilityProfile.getTotalObservationTime());
    tempCV.put("total_travel_distance", mobilityProfile.getTotalTravelDistance());
    tempCV.put("total_travel_time", mobilityProfile.getTotalTravelTime());
    tempCV.put("total_lost_time", mobilityProfile.getTotalLostTime());
    tempCV.put("total_cost", mobilityProfile.getTotalCost());
    long profileId = db.insert("mobilityprofile", null, tempCV);
    
    List<SLModalityStatistic> stats = mobilityProfile.getModalityStatistics();
    
    for(int i=0; i< stats.size(); i++){
      SLModalityStatistic stat = stats.get(i);
      tempCV.clear();
      tempCV.put("mobilityprofile_id", profileId);
      tempCV.put("modality_type", stat.getModalityType().getValue());
      tempCV.put("weather_condition", stat.getWeatherCondition());
      // The boolean is stored as 1 or 0, and loadModalityStatistics reads it back as value == 1.
      tempCV.put("in_rush_hour", stat.isInRushHour()?1:0);
      tempCV.put("total_time", stat.getTotalTime());
      tempCV.put("total_distance", stat.getTotalDistance());
      tempCV.put("average_speed", stat.getAverageSpeed());
      tempCV.put("total_cost", stat.getTotalCost());
      tempCV.put("lost_time", stat.getLostTime());  
      
      long statisticsId = db.insert("modalitystatistic", null, tempCV);
      
      List<SLEmission> emissions = stat.getTotalEmission();
      
      for(int ii=0; ii< emissions.size(); ii++){
    	  SLEmission emission = emissions.get(ii);
    	  tempCV.clear();
    	  tempCV.put("modalitystatistic_id", statisticsId);
    	  tempCV.put("type", emission.getEmissionType());
    	  tempCV.put("amount", emission.getAmount());
    	  db.insert("emission", null, tempCV);
      }
    }
    
    List<SLRegularTrip> regularTrips = mobilityProfile.getCommuterPattern();
    
    // Regular trips are stored only when present. A null or empty pattern skips storeRegularTrips,
    // so regular-trip segment points stay as they are.
    if(regularTrips!= null && regularTrips.size() >0)
      storeRegularTrips(db, regularTrips);  
    
    List<SLEmission> emissions = mobilityProfile.getTotalEmission();      
    for(int ii=0; ii< emissions.size(); ii++){
  	  SLEmission emission = emissions.get(ii);
  	  tempCV.clear();
  	  tempCV.put("mobilityprofile_id", profileId);
  	  tempCV.put("type", emission.getEmissionType());
  	  tempCV.put("amount", emission.getAmount());
  	  db.insert("emission", null, tempCV);
    }
    return profileId;
  }

/**
 * Default form, which also removes the segment points of regular trips missing from the list.
 */
private void storeRegularTrips(SQLiteDatabase db, List<SLRegularTrip> regularTrips){
    storeRegularTrips(db, regularTrips, true);
}

/**
 * Inserts each regular trip as a new row, links its places in list order, and rewrites or keeps
 * its segment points. Unlike storeTrip, it does not update places that already exist. With
 * removeOthers, the segment points of every other regular trip id found in segmentlocation are
 * deleted at the end. Example: stored segment ids 4, 7 and 9 with a list holding only 7 leave 4
 * and 9 without points.
 */
private void storeRegularTrips(SQLiteDatabase db, List<SLRegularTrip> regularTrips, boolean removeOthers){
    
    ContentValues tempCV;
    Cursor cur;
    
    // collect the regular trip ids that have segment locations; those not in the list get their segment locations deleted
    Set<Long> tempRegularTrip = new HashSet<Long>();
    
    // Collects every regular trip izone_id that owns segment locations. Ids in the given list are
    // removed as they are stored, and with removeOthers the rest lose their locations at the end.
    String[] tableColumns = new String[] {
        "regulartrip_izoneid"
    };
    
    String  whereQuery = "regulartrip_izoneid IS NOT NULL";

    String[] whereParams = null ;
    String  groupBy = null;
    String orderBy = null;
    
    // Rows belonging to ordinary trips have no regulartrip_izoneid, so the filter skips them.
    // Repeated ids collapse into one entry in the set.
    cur = db.query("segmentlocation",
                   tableColumns,    
                   whereQuery, whereParams,
                   groupBy, null,
                   orderBy);
    
    while (cur.moveToNext()) {
          Long id = cur.getLong(0);
          tempRegularTrip.add(id);
    }
    cur.close();

    for (int i = 0; i< regularTrips.size(); i++){
      
      SLRegularTrip t = regularTrips.get(i);
      // Removing a listed id here keeps the removeOthers loop from deleting its points, even when
      // the trip arrives without segments.
      tempRegularTrip.remove(t.getId());
      
      tempCV = new ContentValues();
      tempCV.put("izone_id", t.getId());
      tempCV.put("name", t.getName());
      tempCV.put("weekday", t.getWeekDay());
      tempCV.put("departuretime", t.getDepartureTime());
      tempCV.put("departuretime_sd", t.getDepartureTimeSD());
      tempCV.put("arrivaltime", t.getArrivalTime());
      tempCV.put("total_count", t.getTotalCount());
      tempCV.put("traveltime", t.getTravelTime());
      tempCV.put("traveltime_sd", t.getTravelTimeSD());
      tempCV.put("fastest_traveltime", t.getFastestTravelTime());
      tempCV.put("weekday_pattern", t.getWeekdayPattern());
      tempCV.put("dayhour_pattern", t.getDayhourPattern());
      tempCV.put("traveltime_pattern", t.getTraveltimePattern());
      tempCV.put("routename", t.getRouteName());
      tempCV.put("total_distance", t.getTotalDistance());
      tempCV.put("last_changed", t.getLastChanged());
      tempCV.put("modality", t.getTripModality().getValue());
      tempCV.put("via", t.getViaName());    

      // The new rowid, not the server id, becomes regulartrip_id in the place links, which is how
      // loadRegularTripPlaces finds them.
      long regularTripId = db.insert("regulartrip", null, tempCV);
        
      List<SLPersonalPlace> places = t.getPlaces();
      
      // places must be non-null, and each entry's index in the list becomes its 'order'.
      for(int ii=0; ii < places.size(); ii++){
          
          SLPersonalPlace place = places.get(ii);
          if (!placeExists(db, place.getId()))
            insertPlace(db, place);
                  
          tempCV = new ContentValues();
          tempCV.put("regulartrip_id", regularTripId);
          tempCV.put("place_id", place.getId());
          tempCV.put("'order'", ii);
          db.insert("regulartripplaces", null, tempCV);
      }

      // handle the trip segments
      List<SLInfraSegment> segments = t.getSegments();
      if (segments != null && !segments.isEmpty()) {

        // first delete any previous segment locations
        db.delete("segmentlocation", "regulartrip_izoneid = ?", 
          new String[] { String.valueOf(t.getId()) });

        int order = 0;
        for (int seg = 0; seg < segments.size(); seg++) {

          SLInfraSegment segment = segments.get(seg);
          List<SLLocation> infraLocations = segment.getLocations();

          for (int ii = 0; ii < infraLocations.size(); ii++) {
            SLLocation infraLocation = infraLocations.get(ii);

            tempCV = new ContentValues();
            tempCV.put("regulartrip_izoneid", t.getId());
            tempCV.put("'order'", order);

            tempCV.put("latitude", infraLocation.getLatitude());
            tempCV.put("longitude", infraLocation.getLongitude());

            db.insert("segmentlocation", null, tempCV);

            order++;
          }

        }

      } else {

        // 1000 × 60 × 60 × 24 is 86,400,000 ms. A regular trip without segments that changed
        // within the last day loses its points; an older one keeps them. getLastChanged is
        // compared with currentTimeMillis, so it must be in epoch milliseconds.
        if (System.currentTimeMillis() - t.getLastChanged() < 1000L * 60 * 60 * 24) { // one day
          db.delete("segmentlocation", "regulartrip_izoneid = ?", 
            new String[] { String.valueOf(t.getId()) });
        }

      }
      

    }

    
           
    // delete the segment locations of regular trips that were not in the given list
    
    if (removeOthers)
    for (long id : tempRegularTrip) {
      db.delete("segmentlocation", "regulartrip_izoneid = ?", 
          new String[] { String.valueOf(id) });
    }

    

  }

	
	/**
	 * Returns the emissions of one statistic, with the statistic rowid bound as the query
	 * argument. Each Emission takes its type from column 1 and its amount from column 2.
	 */
	private synchronized List<SLEmission> loadEmissionsForStatistic(long statisticsId){
		
		List<SLEmission> result = new ArrayList<SLEmission>();

	    SQLiteDatabase db = openDatabase();

	    try {
	      String sql = "SELECT emission.modalitystatistic_id, " +
	      							"emission.type, " +
	      							"emission.amount" + 
	      							" FROM emission" + 
	      							" WHERE emission.modalitystatistic_id = ?";

	      final Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(statisticsId) });

	      while (cur.moveToNext()) {
	        SLEmission e = new Emission(cur.getLong(1), cur.getDouble(2));
	        result.add(e);
	      }

	      cur.close();
	      return result;

	    } catch (SQLiteException e) {
	      resetDatabase(e);
	      throw e;
	    }

	}

	/**
	 * Does the same as loadEmissionsForStatistic for the profile's own totals, keyed by
	 * mobilityprofile_id.
	 */
	private synchronized List<SLEmission> loadEmissionsForProfile(long profileId){
		List<SLEmission> result = new ArrayList<SLEmission>();

	    SQLiteDatabase db = openDatabase();

	    try {
	      String sql = "SELECT emission.mobilityprofile_id, " +
	      							"emission.type, emission.amount" +
						      " FROM emission" + 
						      " WHERE emission.mobilityprofile_id = ?";

	      final Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(profileId) });

	      while (cur.moveToNext()) {
	        SLEmission e = new Emission(cur.getLong(1), cur.getDouble(2));
	        result.add(e);
	      }

	      cur.close();
	      return result;

	    } catch (SQLiteException e) {
	      resetDatabase(e);
	      throw e;
	    }
	}
	
	/**
	 * Reads one profile and its children. The query has no WHERE or ORDER BY and only its first
	 * row is used, so with several stored profiles the result is whichever row SQLite returns
	 * first. An empty table gives null. Otherwise statistics and emissions are loaded by the
	 * measurement's key, which must equal the rowid storeMobilityProfile used as parent id.
	 */
	public synchronized ProfileMeasurement loadMobilityProfile(long mpId) {
	    SQLiteDatabase db = openDatabase();
	    
	    ProfileMeasurement mobilityProfileMeasurement = null;

	    try {
	      String[] tableColumns = new String[] {
		    		"mobilityprofile.rowid, " +
		    		"mobilityprofile.izone_id, " +
		    		"mobilityprofile.quality, " +
		    		"mobilityprofile.timestamp, " +
		    		"mobilityprofile.timezone, " +
		    		"mobilityprofile.period, " +
		    		"mobilityprofile.total_cost, " +
		    		"mobilityprofile.total_lost_time, " +
		    		"mobilityprofile.total_observation_time, " +
		    		"mobilityprofile.total_travel_distance, " +
		    		"mobilityprofile.total_travel_time"};
	      
	      final Cursor cur = db.query("mobilityprofile", tableColumns, null, null, null,null,null);

	      if (cur.moveToNext()) {
	        // Indexes follow the single projection string: 8 observation time, 9 travel distance,
	        // 10 travel time, 6 cost and 7 lost time, in the order MobilityProfile takes them.
	        MobilityProfile ms = new MobilityProfile(cur.getLong(8), cur.getDouble(9), cur.getLong(10), cur.getDouble(6), cur.getLong(7));
	        mobilityProfileMeasurement= new ProfileMeasurement(cur.getLong(0), cur.getLong(1), cur.getLong(3), cur.getLong(4), ms);
	        mobilityProfileMeasurement.setQuality(DataQuality.fromInt(cur.getInt(2)));
	        mobilityProfileMeasurement.setValidity(cur.getLong(5));
	      }
	      cur.close();
	      if(mobilityProfileMeasurement != null){
		      MobilityProfile mobilityProfile = ((MobilityProfile)mobilityProfileMeasurement.getReadingDetail());
		      mobilityProfile.setModalityStatistics(loadModalityStatistics(mobilityProfileMeasurement.getKey()));
		      mobilityProfile.setTotalEmission(loadEmissionsForProfile(mobilityProfileMeasurement.getKey()));
	      }
		  return mobilityProfileMeasurement;
		  
	    } catch (SQLiteException e) {
	      resetDatabase(e);
	      throw e;
	    }
	}
	
	/**
	 * Builds one statistic per row for the profile id. Each row's emissions are loaded while this
	 * cursor is still open, which works because the lock is reentrant and the handle is shared.
	 */
	private synchronized List<SLModalityStatistic> loadModalityStatistics(long mpId){
		List<SLModalityStatistic> result = new ArrayList<SLModalityStatistic>();

	    SQLiteDatabase db = openDatabase();

	    try {
	      String sql = "SELECT modalitystatistic.mobilityprofile_id, " +
										"modalitystatistic.modality_type, " +
										"modalitystatistic.weather_condition, " +
										"modalitystatistic.in_rush_hour, " +
										"modalitystatistic.total_time, " +
										"modalitystatistic.total_distance, " +
										"modalitystatistic.average_speed, " +
										"modalitystatistic.total_cost, " +
										"modalitystatistic.lost_time, " +
										"modalitystatistic.rowid" +
							      " FROM modalitystatistic" + 
							      " WHERE modalitystatistic.mobilityprofile_id = ?";

	      final Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(mpId) });

	      while (cur.moveToNext()) {
	    	  
	    	ModalityType m = ModalityType.fromInt(cur.getInt(1));
	    	
	        // The arguments are modality, weather condition, rush-hour flag, total time, distance,
	        // average speed, cost, lost time, and the emissions of the statistic whose rowid is at
	        // index 9.
	        ModalityStatistic ms = new ModalityStatistic(m, cur.getString(2), cur.getInt(3)==1, cur.getLong(4), cur.getDouble(5), cur.getDouble(6), cur.getDouble(7), cur.getLong(8), loadEmissionsForStatistic(cur.getLong(9)));
	        result.add(ms);
	      }
	      cur.close();
	      
	      return result;

	    } catch (SQLiteException e) {
	      resetDatabase(e);
	      throw e;
	    }
	}
	  
	  
	/**
	 * Loads all regular trips, most frequent first by total_count, each with its places. The
	 * places query runs on the same handle while the outer cursor is still open.
	 */
	public synchronized List<SLRegularTrip> loadRegularTrips() throws SQLiteException {

		List<SLRegularTrip> result = new ArrayList<SLRegularTrip>();
	
	    SQLiteDatabase db = openDatabase();
	
	    try {
		  String[] tableColumns = new String[] {
		        		"regulartrip.rowid, " +
		        		"regulartrip.izone_id, " +
		        		"regulartrip.name, " +
		        		"regulartrip.weekday, " +
		        		"regulartrip.departuretime, " +
		        		"regulartrip.departuretime_sd, " +
		        		"regulartrip.arrivaltime, " +
		        		"regulartrip.total_count, " +
		        		"regulartrip.traveltime, " +
		        		"regulartrip.traveltime_sd, " +
		        		"regulartrip.fastest_traveltime, " +
		        		"regulartrip.weekday_pattern, " +
		        		"regulartrip.dayhour_pattern, " +
		        		"regulartrip.traveltime_pattern, " +
		        		"regulartrip.routename, " +
		        		"regulartrip.total_distance, " +
		        		"regulartrip.last_changed, " +
		        		"regulartrip.modality, " +
		        		"regulartrip.via"};

		  String  whereQuery = null;
		  String[] selectArgs = null;
		  String  groupBy = null;
		  String  having = null;
		  String  orderBy = "regulartrip.total_count DESC";
		  final Cursor cur = db.query("regulartrip", tableColumns, whereQuery , selectArgs, groupBy, having, orderBy);
	
	      while (cur.moveToNext()) {
	        long id = cur.getLong(0);
	        long izoneId = cur.getLong(1);
	        
	    	RegularTrip regularTrip = new RegularTrip(id, izoneId, cur.getString(2), 
		        cur.getInt(3), cur.getLong(4), cur.getLong(5), cur.getLong(6), 
		        cur.getLong(7), cur.getLong(8), cur.getLong(9), cur.getLong(10), 
		        cur.getString(11), cur.getString(12), cur.getString(13), 
		        cur.getString(14), cur.getDouble(15),
		        cur.getLong(16), ModalityType.fromInt(cur.getInt(17)), 
		        cur.getString(18));
	    	
	      	result.add(regularTrip);
	      	
	      	// Places are looked up by rowid because storeRegularTrips links them to the inserted
	      	// rowid, not to the server id.
	      	regularTrip.setPlaces(loadRegularTripPlaces(db, id));
	      }
	      
	      cur.close();
	      return result;
	
	      
	    } catch (SQLiteException e) {
	      resetDatabase(e);
	      throw e;
	    }
 }
	  
  /**
   * Loads one regular trip by server id with its places. Returns null when none matches; if
   * several rows share the id, the last one read is returned.
   */
  public synchronized SLRegularTrip loadRegularTrip(long izoneid) {
		  
	    SQLiteDatabase db = openDatabase();
	    
	    try {
	    	
	      RegularTrip regularTrip= null;
	      String[] tableColumns = new String[] {
	        		"regulartrip.rowid, " +
	        		"regulartrip.izone_id, " +
	        		"regulartrip.name, " +
	        		"regulartrip.weekday, " +
	        		"regulartrip.departuretime, " +
	        		"regulartrip.departuretime_sd, " +
	        		"regulartrip.arrivaltime, " +
	        		"regulartrip.total_count, " +
	        		"regulartrip.traveltime, " +
	        		"regulartrip.traveltime_sd, " +
	        		"regulartrip.fastest_traveltime, " +
	        		"regulartrip.weekday_pattern, " +
	        		"regulartrip.dayhour_pattern, " +
	        		"regulartrip.traveltime_pattern, " +
	        		"regulartrip.routename, " +
	        		"regulartrip.total_distance, " +
	        		"regulartrip.last_changed, " +
	        		"regulartrip.modality, " +
	        		"regulartrip.via"};

		  String  whereQuery = "izone_id = ?";
		  String[] selectArgs = { String.valueOf(izoneid) };
		  String  groupBy = null;
		  String  having = null;
		  String  orderBy = null;
		  final Cursor cur = db.query("regulartrip", tableColumns, whereQuery , selectArgs, groupBy, having, orderBy);
	      
		  while (cur.moveToNext()) {
		    long regularTripIZoneId = cur.getLong(1);
		    long regularTripId = cur.getLong(0);
		    regularTrip = new RegularTrip(regularTripId, regularTripIZoneId, cur.getString(2),
		    			cur.getInt(3),  cur.getLong(4), cur.getLong(5), cur.getLong(6), cur.getLong(7), 
		    			cur.getLong(8), cur.getLong(9), cur.getLong(10), cur.getString(11), 
		    			cur.getString(12), cur.getString(13), cur.getString(14), cur.getDouble(15),
		    			cur.getLong(16),  ModalityType.fromInt(cur.getInt(17)), cur.getString(18));
		    regularTrip.setPlaces(loadRegularTripPlaces(db, regularTripId));
		  }
		  
	      cur.close();
	      return regularTrip;
	
	    } catch (SQLiteException e) {
	      resetDatabase(e);
	      throw e;
	    }
  }
  
  /**
   * Joins the place links of one regular-trip rowid to place rows by server id, ordered by the
   * stored 'order'. Level at index 8 is passed before the coordinates, as PersonalPlace expects,
   * and the two stay fields may be null.
   */
  private List<SLPersonalPlace> loadRegularTripPlaces(SQLiteDatabase db, long regularTripId) throws SQLiteException {

	    List<SLPersonalPlace> result = new ArrayList<SLPersonalPlace>();

	    final Cursor cur = db.query("regulartripplaces LEFT JOIN " +
	    		"place" +
	    		" ON " +
	            "regulartripplaces.place_id" +
	            " = " +
	            "place.izone_id"
	    		, new String[] {
	            "regulartripplaces.'order'", 
	            "place.rowid",
	            "place.izone_id",
	            "place.name",
	            "place.type",
	            "place.latitude",
	            "place.longitude",
	            "place.accuracy",
	            "place.level",
	            "place.last_changed",
	            "place.stay_percentage",
	            "place.stay_duration",
	            "place.dayhourPattern",
	            "place.weekdayPattern"}, "regulartripplaces.regulartrip_id = ?", 
	            new String[] { String.valueOf(regularTripId) }, null, null, "regulartripplaces.'order' ASC");

	    while (cur.moveToNext()) {
	      final SLPersonalPlace place = new PersonalPlace(cur.getLong(1), cur.getLong(2), cur.getString(3), cur.getString(4), cur.getInt(8), cur.getDouble(5),
	    		  								cur.getDouble(6), cur.getDouble(7), cur.getLong(9), cur.isNull(10)?null:cur.getDouble(10),cur.isNull(11)?null:cur.getLong(11),
	    		  								cur.getString(12), cur.getString(13));  
	      result.add(place);
	    }

	    cur.close();
	    return result;
  }
	  
	/**
	 * Looks up a badge by server id, returning null when none exists; with duplicate rows the last
	 * one wins. readIncentive and the award loaders call it while their own cursors are open.
	 */
	private synchronized Badge loadBadge(long id) throws SQLiteException{
		
		Badge badge = null;
		String[] tableColumns = new String[] {
				"badge.rowid",
				"badge.izoneid",
				"badge.name",
				"badge.description",
				"badge.disabledimageurl",
				"badge.enabledimageurl"};

		String  whereQuery = "badge.izoneid= ?";
		String[] selectArgs = { String.valueOf(id)};
		String  groupBy = null;
		String  having = null;
		String  orderBy = null;
		SQLiteDatabase db = openDatabase();
		final Cursor cur = db.query("badge", tableColumns, whereQuery, selectArgs, groupBy, having, orderBy);

		
		while (cur.moveToNext()) {
			
			badge = new Badge(cur.getLong(0), cur.getLong(1), cur.getString(2), cur.getString(3), cur.getString(4), cur.getString(5)); 
		}
		cur.close();
		
		return badge;
		
	}


	/**
	 * Performs the same lookup as loadBadge for medals, which have a single image URL column.
	 */
	private synchronized Medal loadMedal(long id) throws SQLiteException{
		
		Medal medal = null;
		String[] tableColumns = new String[] {
				"medal.rowid",
				"medal.izoneid",
				"medal.name",
				"medal.description",
				"medal.imageurl"};

		String  whereQuery = "medal.izoneid= ?";
		String[] selectArgs = { String.valueOf(id)};
		String  groupBy = null;
		String  having = null;
		String  orderBy = null;
		SQLiteDatabase db = openDatabase();
		
		final Cursor cur = db.query("medal", tableColumns, whereQuery, selectArgs, groupBy, having, orderBy);

		while (cur.moveToNext()) {
			
			medal = new Medal(cur.getLong(0), cur.getLong(1), cur.getString(2), cur.getString(3), cur.getString(4)); 
		}
		cur.close();
		
		return medal;
	}
	
	/**
	 * Resolves a point type by server id into a NamedPoint of rowid, id, name and description, or
	 * null when it is missing.
	 */
	private synchronized NamedPoint loadPointType(long id) throws SQLiteException{
		
		NamedPoint pointType = null;
		String[] tableColumns = new String[] {
				"pointtype.rowid",
				"pointtype.izoneid",
				"pointtype.name",
				"pointtype.description"};

		String  whereQuery = "pointtype.izoneid= ?";
		String[] selectArgs = { String.valueOf(id)};
		String  groupBy = null;
		String  having = null;
		String  orderBy = null;
		SQLiteDatabase db = openDatabase();
		final Cursor cur = db.query("pointtype", tableColumns, whereQuery, selectArgs, groupBy, having, orderBy);

		while (cur.moveToNext()) {
			
			pointType = new NamedPoint(cur.getLong(0), cur.getLong(1), cur.getString(2), cur.getString(3)); 
		}
		cur.close();
		
		return pointType;
		
	}
	
	
	/**
	 * Resolves an incentive owner by server id. storeIncentives writes the owner column as the
	 * provider id, and readIncentive passes that value here.
	 */
	private synchronized SLProvider loadIncentiveProvider(long id) throws SQLiteException{
		
		Provider incentiveProvider = null;
		
		String[] tableColumns = new String[] {
				"incentiveprovider.rowid",
				"incentiveprovider.izoneid",
				"incentiveprovider.name"};

		String  whereQuery = "incentiveprovider.izoneid= ?";
		String[] selectArgs = { String.valueOf(id)};
		String  groupBy = null;
		String  having = null;
		String  orderBy = null;
		SQLiteDatabase db = openDatabase();
		final Cursor cur = db.query("incentiveprovider", tableColumns, whereQuery, selectArgs, groupBy, having, orderBy);

		while (cur.moveToNext()) {
			
			incentiveProvider = new Provider(cur.getLong(0), cur.getLong(1), cur.getString(2)); 
		}
		cur.close();
		
		return incentiveProvider;
		
	}
	
	
	/**
	 * Joins an incentive's type links to incentivetype rows. incentiveId is the incentive's server
	 * id, which storeIncentives writes into incentive_id. A link to a missing type yields a row of
	 * NULL type columns.
	 */
	private synchronized List<SLIncentiveType> loadIncentiveTypes(long incentiveId) throws SQLiteException{
		SQLiteDatabase db = openDatabase();
		
		List<SLIncentiveType> result =new ArrayList<SLIncentiveType>();
		
		//left join of incentive types
		String[] tableColumns = new String[] {
				"incentivetype.rowid",
				"incentivetype.izoneid",
				"incentivetype.name",
				"incentivetype.description"};

		String dbName = 
				"incentiveincentivetypes"
				+" LEFT JOIN "+
				"incentivetype"
				+" ON "+
				"incentiveincentivetypes.incentivetype_id"
				+ " = "+
				"incentivetype.izoneid";
		
		
		String  whereQuery = "incentiveincentivetypes.incentive_id= ?";
		String[] selectArgs = { String.valueOf(incentiveId)};
		String  groupBy = null;
		String  having = null;
		String  orderBy = null;

		final Cursor cur = db.query(dbName, tableColumns, whereQuery, selectArgs, groupBy, having, orderBy);

		while (cur.moveToNext()) {
			result.add(new IncentiveType(cur.getLong(0), cur.getLong(1), cur.getString(2), cur.getString(3)));
		}
		cur.close();
		
		return result;
	}

	/**
	 * Maps one row of the projection that loadIncentives and loadIncentive share: 0 rowid, 1
	 * izoneid, 2 name, 3 description, 4 end date, 5 image URL, 6 owner, 7 badge, 8 medal, 9 point
	 * type, 10 units, 11 unit type, 12 start date. Each nested loader runs its own query on the
	 * shared handle while the caller's cursor stays open.
	 */
	private Incentive readIncentive(Cursor cur){
		// A NULL badge, medal or point type column leaves that part of the reward null without
		// running a query.
		Reward reward = new Reward(UnitType.fromInt(cur.getInt(11)), cur.getDouble(10), 
						cur.isNull(9)? null : loadPointType(cur.getLong(9)), 
						cur.isNull(8)? null : loadMedal(cur.getLong(8)), 
						cur.isNull(7)? null : loadBadge(cur.getLong(7)));
		
		// The description from index 3 is passed before the name from index 2. The final argument
		// is always true, whatever the stored active flag is.
		Incentive incentive =  new Incentive(cur.getLong(0), cur.getLong(1), 
	    		loadIncentiveTypes(cur.getLong(1)), reward, 
	    		cur.getString(3), cur.getString(2), 
	    		loadIncentiveProvider(cur.getLong(6)), cur.getLong(12), 
	    		cur.getLong(4), cur.getString(5), true);
		
		return incentive;
		
	}
	
	/**
	 * Returns only incentives whose active flag is 1. storeIncentiveData leaves that flag at 1
	 * only for incentives in its latest overview.
	 */
	public synchronized List<SLIncentive> loadIncentives() throws SQLiteException{
		
		List<SLIncentive> result = new ArrayList<SLIncentive>();
		
		String[] tableColumns = new String[] {
				"incentive.rowid",
				"incentive.izoneid",
				"incentive.name",
				"incentive.desciption",
				"incentive.enddate", 
				"incentive.imageurl",
				"incentive.owner", 
				"incentive.badge", 
				"incentive.medal", 
				"incentive.pointtype", 
				"incentive.units", 
				"incentive.unitType", 
				"incentive.startdate"};

		String  whereQuery = "incentive.active= 1";
		String[] selectArgs = null;
		String  groupBy = null;
		String  having = null;
		String  orderBy = null;
		SQLiteDatabase db = openDatabase();
		
		final Cursor cur = db.query("incentive", tableColumns, whereQuery, selectArgs, groupBy, having, orderBy);
		
		while(cur.moveToNext()){  


			result.add(readIncentive(cur));
			
		}
		cur.close();
		return result;	
	}
	

	/**
	 * Looks up one incentive by server id, active or not. Returns null when none exists, and the
	 * last row wins on duplicates. storeIncentives calls it before deleting that row.
	 */
	private synchronized Incentive loadIncentive(long id) throws SQLiteException{
		
		Incentive result =null;
		
		SQLiteDatabase db = openDatabase();
		
		String[] tableColumns = new String[] {
				"incentive.rowid",
				"incentive.izoneid",
				"incentive.name",
				"incentive.desciption",
				"incentive.enddate", 
				"incentive.imageurl",
				"incentive.owner", 
				"incentive.badge", 
				"incentive.medal", 
				"incentive.pointtype", 
				"incentive.units", 
				"incentive.unitType", 
				"incentive.startdate"};
		
		String  whereQuery = "incentive.izoneid= " + id;
		String[] selectArgs = null;
		String  groupBy = null;
		String  having = null;
		String  orderBy = null;
		
		final Cursor cur = db.query("incentive", tableColumns, whereQuery, selectArgs, groupBy, having, orderBy);

		
		while(cur.moveToNext()){  
			result = readIncentive(cur);
		}
		
		cur.close();
		return result;
	}

	/**
	 * Returns all places, or only those whose level is not in ignoreLevels, sorted by
	 * stay_percentage and then last_changed, both descending; SQLite puts NULL stay percentages
	 * last in that order. Two levels with values a and b give "place.level NOT IN ( a, b)". A null
	 * or empty array sends no filter.
	 */
	public synchronized List<SLPersonalPlace> loadPlaces(DecisionLevel[] ignoreLevels) throws SQLiteException {

		
	    SQLiteDatabase db = openDatabase();
	    List<SLPersonalPlace> places = new ArrayList<SLPersonalPlace>();
	    String  query = null;
	    
	    if(ignoreLevels != null && ignoreLevels.length > 0){
	    	query = "place.level NOT IN ( ";
	  
	    	for( int i = 0; i < ignoreLevels.length; i++){
	    		query += ignoreLevels[i].getValue();
	    		if( i < ignoreLevels.length - 1 ){
	    			query += ", ";
	    		}
	    	}
	    	query += ")";
	    	
	    }
	    
	      String[] tableColumns = new String[] {
	    		  "place.rowid",
	    		  "place.izone_id",
	    		  "place.name",
	    		  "place.type",
	    		  "place.latitude", 
	    		  "place.longitude",
	    		  "place.accuracy",
	    		  "place.level",
	    		  "place.last_changed",
	    		  "place.stay_percentage",
	    		  "place.stay_duration",
	    		  "place.dayhourPattern",
	    		  "place.weekdayPattern"};
	      
	      String  whereQuery = query;
	      String[] whereParams = null ;
	      String  groupBy = null;
	      String having = null;
	      String   orderBy = "place.stay_percentage DESC, place.last_changed DESC";
	      
	      final Cursor cur = db.query("place", tableColumns, whereQuery, whereParams, groupBy, having, orderBy);
	      
	      while(cur.moveToNext()){
	    	 places.add(new PersonalPlace(cur.getLong(0), cur.getLong(1), cur.getString(2), cur.getString(3), cur.getInt(7), 
	    			 cur.getDouble(4),  cur.getDouble(5), cur.getDouble(6), cur.getLong(8), cur.isNull(9)?null: cur.getDouble(9),
	    			 cur.isNull(10)?null: cur.getLong(10), cur.getString(11), cur.getString(12)));  
	      }

	      cur.close();
	    return places;
	}

	/**
	 * Renames a place by rowid and returns true only when a row changed. The return inside try
	 * still runs finally, whose endTransaction commits the change. A missing rowid is logged as an
	 * error and returns false.
	 */
	public synchronized boolean renamePlace(long rowId, String name) {

	    SQLiteDatabase db = openDatabase();
	    db.beginTransaction();

	    try {

	      ContentValues values = new ContentValues();

	      values.put("name", name);

	      int affected = db.update("place", values, "rowid=" + rowId, null);
	      if (affected > 0) {
	        db.setTransactionSuccessful();
	        return true;
	      } else {
	        DebugLog.error("DatabaseManager", "renamePlace affected 0 rows - place not found");
	      }

	    } catch (SQLiteException e) {
	      resetDatabase(e);
	      throw e;

	    } finally {
	      db.endTransaction();
	    }
	    return false;

	  }

	/**
	 * Follows the same pattern as renamePlace for the type column; false means no row has that
	 * rowid.
	 */
	public synchronized boolean retypePlace(long rowId, String type) {

	    SQLiteDatabase db = openDatabase();
	    db.beginTransaction();

	    try {

	      ContentValues values = new ContentValues();

	      values.put("type", type);

	      int affected = db.update("place", values, "rowid=" + rowId, null);
	      if (affected > 0) {
	        db.setTransactionSuccessful();
	        return true;
	      } else {
	        DebugLog.error("DatabaseManager", "retypePlace affected 0 rows - place not found");
	      }

	      } catch (SQLiteException e) {
	        resetDatabase(e);
	        throw e;

	      } finally {
	        db.endTransaction();
	      }
	    return false;

	}

	/**
	 * With uploadOnly, returns only properties flagged upload = 1, which replaceUserProperties
	 * stored with upload true and markUserPropertiesUploaded has not cleared yet.
	 */
	public synchronized Map<String, String> loadUserProperties(boolean uploadOnly) {

	    SQLiteDatabase db = openDatabase();

	    Map<String, String> properties = new HashMap<String, String>();

	    final Cursor cur = db.query("userproperties", 
	                                new String[] { "userproperties.key", 
	                                               "userproperties.value" }, 
	                                (uploadOnly ? "userproperties.upload= 1" : null), 
	                                null, 
	                                null, 
	                                null, 
	                                null);

	    while (cur.moveToNext()) {
	      properties.put(cur.getString(0), cur.getString(1));
	    }

	    cur.close();

	    return properties;
	  }

	  /**
	   * Clears the upload flag for each key in the map. Values are ignored, unknown keys change
	   * nothing, and the transaction commits even when fewer rows matched.
	   */
	  public synchronized void markUserPropertiesUploaded(Map<String, String> properties) {

	    SQLiteDatabase db = openDatabase();
	    db.beginTransaction();

	    try {
	    	
	      DebugLog.debug("DatabaseManager", "Marking user properties as uploaded...");
	    
	      int updated = 0;
	      for (String key : properties.keySet()) {
	        ContentValues values = new ContentValues();
	        values.put("upload", 0);
	        updated += db.update("userproperties", values, "key=?", new String[] { key });
	      }
	      
	      DebugLog.debug("DatabaseManager", "Affected " + updated + " rows");

	      db.setTransactionSuccessful();

	    } catch (SQLiteException e) {
	      resetDatabase(e);
	      throw e;

	    } finally {
	      db.endTransaction();
	    }

	  }

	  /**
	   * Deletes every property and inserts the given ones with the same upload flag in one
	   * transaction, so readers never see a partial set. Inserts that return -1 are not counted
	   * but do not stop the commit.
	   */
	  public synchronized void replaceUserProperties(Map<String, String> properties, boolean upload) {

	    SQLiteDatabase db = openDatabase();
	    db.beginTransaction();

	    try {
	    	 
	      DebugLog.debug("DatabaseManager", "Replacing user properties...");

	      // clear the data that we want to replace (truncate)
	      int deleted = db.delete("userproperties", null, null);
	      DebugLog.debug("DatabaseManager", "Delete affected " + deleted + " rows");
	      
	      // replace the old properties
	      int inserted = 0;
	      for (Map.Entry<String, String> entry : properties.entrySet()) {
	        ContentValues values = new ContentValues();
	        values.put("key", entry.getKey());
	        values.put("value", entry.getValue());
	        values.put("upload", upload ? 1 : 0);
	        if (db.insert("userproperties", null, values) >= 0) {
	          inserted++;
	        }
	      }

	      DebugLog.debug("DatabaseManager", "Inserted " + inserted + " rows");

	      db.setTransactionSuccessful();

	    } catch (SQLiteException e) {
	      resetDatabase(e);
	      throw e;

	    } finally {
	      db.endTransaction();
	    }

	  }

	  // Insert a newly captured log message
	  public synchronized long insertLog(long timestamp, String message, String description) throws SQLiteException {
	    // Stores one log row and returns its rowid. deleteOldLogs compares this timestamp with the
	    // current time in milliseconds.
	    SQLiteDatabase db = openDatabase();
	    db.beginTransaction();

	    try {

	      ContentValues values = new ContentValues();

	      values.put("timestamp", timestamp);
	      values.put("message", message);
	      values.put("description", description);

	      long rowId = db.insert("logs", null, values);

	      db.setTransactionSuccessful();
	      return rowId;

	    } catch (SQLiteException e) {
	      resetDatabase(e);
	      throw e;

	    } finally {
	      db.endTransaction();
	    }
	  }
	
	  /**
	   * Reads log rows without ORDER BY, up to limit when it is positive. Annotation gets the
	   * rowid, the timestamp, the message from index 3 and the description from index 2.
	   */
	  public synchronized List<Annotation> loadLogs(int limit) throws SQLiteException {

		    SQLiteDatabase db = openDatabase();

		    List<Annotation> result = new ArrayList<Annotation>();

		    try {

		      final Cursor cur = db.query("logs", new String[] { "rowid", "timestamp", "description", 
		    		  "message" }, null, null, null, null, null, limit > 0 ? String.valueOf(limit) : null);

		      while (cur.moveToNext()) {
		        Annotation n = new Annotation(cur.getLong(0), cur.getLong(1), cur.getString(3), cur.getString(2));
		        result.add(n);
		        
		      }

		      cur.close();
		      return result;

		    } catch (SQLiteException e) {
		      resetDatabase(e);
		      throw e;
		    }

	  }
	  
	  /**
	   * Deletes logs by rowid in one transaction. A null list is ignored, and a count mismatch is
	   * only logged before the commit.
	   */
	  public synchronized void deleteLogs(List<Annotation> notesToDelete) {

	      if (notesToDelete == null) 
	        return;

	      SQLiteDatabase db = openDatabase();
	      db.beginTransaction();

	      try {
	        int deleted = 0;

	        for (int i = 0; i < notesToDelete.size(); i++) {
	          Annotation n = notesToDelete.get(i);
	          deleted += db.delete("logs", "rowid=" + n.getId(), null);
	        }

	        if (deleted == notesToDelete.size()) {
	          DebugLog.info("DatabaseManager", "Deleted " + deleted + " log events from table " + "logs");
	        } else {
	          DebugLog.warn("DatabaseManager", "Delete affected " + deleted + " rows; expected " + notesToDelete.size());
	        }

	        db.setTransactionSuccessful();

	      } catch (SQLiteException e) {
	        resetDatabase(e);
	        throw e;

	      } finally {
	        db.endTransaction();
	      }

	    }
	  
		/**
		 * For each incentive, deletes the stored row and its type links by server id and inserts
		 * fresh ones, using the caller's handle and transaction. With active 1 the row is stored
		 * active. With 0, the flag comes from isEnabled of the stored copy when one exists, and
		 * stays 0 otherwise. getOwner must be non-null.
		 */
		private synchronized void storeIncentives(SQLiteDatabase db, AwardOverview awards, int active) {
		    for (SLIncentive incentive : awards.getIncentives()) {
		      int activeL = active;
		      if (activeL == 0){
		    	  // This read must happen before the delete below, which removes the very row it
		    	  // reads.
		    	  Incentive i = loadIncentive(incentive.getId());
		    	  if (i != null){
		        	activeL = i.isEnabled() ? 1 : 0;
		    	  }
		      } 

		      SLReward reward = incentive.getReward();

		      String  where = "izoneid = " + incentive.getId();
		      db.delete("incentive", where, null );
		      
		      where = "incentive_id = " + incentive.getId();
		      db.delete("incentiveincentivetypes", where, null );
		      

		      ContentValues cv = new ContentValues();

		      cv.put("izoneid", incentive.getId());
		      cv.put("name", incentive.getName());
		      cv.put("desciption", incentive.getDesc());
		      cv.put("enddate", incentive.getEndDate());
		      cv.put("owner", incentive.getOwner().getId());
		      cv.put("imageurl", incentive.getImageURL());
		      // Missing reward parts are not put, so their columns stay NULL and readIncentive
		      // skips loading them.
		      if( reward.getBadge() != null)
		    	  cv.put("badge", reward.getBadge().getId());
		      if( reward.getMedal() != null)
		    	  cv.put("medal", reward.getMedal().getId());
		      if( reward.getPointType() != null )
		    	  cv.put("pointtype", reward.getPointType().getId());
		      cv.put("units", reward.getUnits() );
		      cv.put("unitType", reward.getUnitType().getValue());
		      cv.put("startdate", incentive.getStartDate());

		      cv.put("active", activeL);
		      
		      db.insert("incentive", null, cv);

		      for (SLIncentiveType type :incentive.getIncentiveTypes() ) {
		    	cv = new ContentValues();
		        cv.put("incentive_id", incentive.getId());
		        cv.put("incentivetype_id", type.getId());

		        db.insert("incentiveincentivetypes", null, cv);
		      }

		    }
		}
	  
	  /**
	   * Rewrites reference data from an overview in one transaction. All incentives are first
	   * marked inactive. Badges, providers, incentive types, medals and point types are each
	   * replaced by delete and insert on server id. storeIncentives then stores the overview's
	   * incentives as active, so incentives missing from the overview stay inactive and drop out
	   * of loadIncentives.
	   */
	  public synchronized void storeIncentiveData(AwardOverview awards) {

		    SQLiteDatabase db = openDatabase();
		    db.beginTransaction();

		    try {

		      ContentValues cv = new ContentValues();
		      String  where = null;
		      String[] whereParams = null ;
		      
		      cv.put("active", 0);
		      // A null WHERE clause updates every incentive row.
		      db.update("incentive",cv, where, whereParams);
		      
		      for (SLBadge badge : awards.getBadges()) {
		    	  
		    	where = "izoneid = " + badge.getId();
			      
			    db.delete("badge", where, null );
				  
		        cv = new ContentValues();
		        cv.put("izoneid", badge.getId());
		        cv.put("name", badge.getName());
		        cv.put("description", badge.getDesc());
		        cv.put("disabledimageurl", badge.getDisabledImageURL());
		        cv.put("enabledimageurl", badge.getEnabledImageURL());
		        db.insert("badge", null, cv);
		      }

		      for (SLProvider incentiveProvider : awards.getIncentiveProviders()) {
		    	  
		    	where = "izoneid = " + incentiveProvider.getId();
			      
				db.delete("incentiveprovider", where, null );
					  
			    cv = new ContentValues();
		        
			    cv.put("izoneid", incentiveProvider.getId());
		        cv.put("name", incentiveProvider.getName());
		        
		        db.insert("incentiveprovider", null, cv);
		      }

		      for (IncentiveType incentiveType : awards.getIncentiveTypes()) {
		    	  
		    	  where = "izoneid = " + incentiveType.getId();
				      
					db.delete("incentivetype", where, null );
						  
				 cv = new ContentValues();
				 
			     cv.put("izoneid", incentiveType.getId());
			     cv.put("name", incentiveType.getName());
			     cv.put("description", incentiveType.getDescription());
			     
			     db.insert("incentivetype", null, cv);
		      }

		      for (Medal medal : awards.getMedals()) {
		    	  
		    	  where = "izoneid = " + medal.getId();
				      
					db.delete("medal", where, null );
						  
				 cv = new ContentValues();
				 
			     cv.put("izoneid", medal.getId());
			     cv.put("name", medal.getName());
			     cv.put("description", medal.getDescription());
			     cv.put("imageurl", medal.getImageURL());
		        
			     db.insert("medal", null, cv);
		      }

		      for (NamedPoint pointType : awards.getPointTypes()) {
		    	  
		    	  where = "izoneid = " + pointType.getId();
				      
					db.delete("pointtype", where, null );
						  
				 cv = new ContentValues();
				 
			     cv.put("izoneid", pointType.getId());
			     cv.put("name", pointType.getName());
			     cv.put("description", pointType.getDescription());
		        
			     db.insert("pointtype", null, cv);
		      }

		      storeIncentives(db, awards, 1);
		      
		      db.setTransactionSuccessful();

		    } catch (SQLiteException e) {
		      resetDatabase(e);
		      throw e;

		    } finally {
		      db.endTransaction();
		    }

		  }

		  /**
		   * Rebuilds award data in one transaction. Incentives whose active flag is 0 are deleted,
		   * and every award, award-trip, summary, spent-award and spent-summary row is cleared
		   * before the overview is inserted. Incentives are stored with active 0, so each one
		   * takes its flag from a stored copy if one exists and is inserted with 0 otherwise.
		   */
		  public synchronized void replaceAwardData(AwardOverview awards) {

			    SQLiteDatabase db = openDatabase();
			    db.beginTransaction();

			    try {

			      ContentValues cv = new ContentValues();
			      cv.put("active", 0);
			      
			      String  where = "active = 0";
				  String[] whereParams = null ;

			      // clean
			      db.delete("incentive", where, whereParams);

			      db.delete("awardssummary", null, null);
			      
			      db.delete("awards", null, null);
			      
			      db.delete("awardstrip", null, null);
			      
			      db.delete("spentawardssummary", null, null);
			      
			      db.delete("spentawards", null, null);

			      // replace incentives
			      storeIncentives(db, awards, 0);
			      
			      // store summaries

			      for (SLAward summary : awards.getAwardsSummaries()) {

			        cv = new ContentValues();

			        if (summary.getBadge() != null)
			          cv.put("badge", summary.getBadge().getId());

			        if (summary.getMedal() != null)
			        	cv.put("medal", summary.getMedal().getId());

			        if (summary.getPointType() != null)
			        	cv.put("pointtype", summary.getPointType().getId());

			        cv.put("units", summary.getUnits());
			        cv.put("unitType", summary.getUnitType().getValue());

			        db.insert("awardssummary", null, cv);
			      }

			      for (SLAward award : awards.getAwards()) {

			        cv = new ContentValues();

			        cv.put("izoneid", award.getId());

			        if (award.getBadge() != null)
			        	cv.put("badge", award.getBadge().getId());

			        if (award.getMedal() != null)
			        	cv.put("medal", award.getMedal().getId());

			        if (award.getPointType() != null)
			        	cv.put("pointtype", award.getPointType().getId());

			        cv.put("units", award.getUnits());
			        cv.put("unitType", award.getUnitType().getValue());

			        // getIncentive must be non-null. Only its id is stored, and loadAwards
			        // resolves the incentive again from that id.
			        cv.put("incentive", award.getIncentive().getId());
			        cv.put("timestamp", award.getTimestamp());
			        cv.put("reason", award.getReason());
			        
			        // The cast expects every award in the overview to be an Award. The user id is
			        // stored only when a user is present.
			        if(((Award)award).getUser() != null)
				        cv.put("user", ((Award)award).getUser().getId());

			        db.insert("awards", null, cv);

			        // insert the trips of the award
			        for (SLMeasurement segment : award.getTrips()) {

			        	cv = new ContentValues();
			        	// Links use the award's server id and each trip's server id, which is how
			        	// loadAwardTrips reads them back.
			        	cv.put("award_id", award.getId());
			        	cv.put("trip_id", segment.getId());

			            db.insert("awardstrip", null, cv);
			        }

			      }
			      
			      // store spent award summaries

			      for (SLSpentAward summary : awards.getSpentAwardsSummaries()) {

			        cv = new ContentValues();

			        if (summary.getBadge() != null)
			        	cv.put("badge", summary.getBadge().getId());

			        if (summary.getMedal() != null)
			        	cv.put("medal", summary.getMedal().getId());

			        if (summary.getPointType() != null)
			        	cv.put("pointtype", summary.getPointType().getId());

			        cv.put("units", summary.getUnits());
			        cv.put("unitType", summary.getUnitType().getValue());

			        db.insert("spentawardssummary", null, cv);
			      }
			      
			      // store spent awards

			      for (SLSpentAward award : awards.getSpentAwards()) {

			        cv = new ContentValues();

			        cv.put("izoneid", award.getId());

			        if (award.getBadge() != null)
			        	cv.put("badge", award.getBadge().getId());

			        if (award.getMedal() != null)
			        	cv.put("medal", award.getMedal().getId());

			        if (award.getPointType() != null)
			        	cv.put("pointtype", award.getPointType().getId());

			        cv.put("units", award.getUnits());
			        cv.put("unitType", award.getUnitType().getValue());
			        
			        cv.put("timestamp", award.getTimestamp());
			        cv.put("description", award.getDescription());
			        cv.put("externalreference", award.getExternalReference());
			        
			        // As in the awards loop, this cast expects every spent award to be a
			        // SpentAward.
			        if(((SpentAward)award).getUser() != null)
				        cv.put("user", ((SpentAward)award).getUser().getId());

			        db.insert("spentawards", null, cv);

			      }

			      db.setTransactionSuccessful();

			    } catch (SQLiteException e) {
			      resetDatabase(e);
			      throw e;

			    } finally {
			      db.endTransaction();
			    }

			  }

		  /**
		   * Lists the trips linked to an award's server id as Trip2 objects built from the link
		   * rowid and the stored trip id. No trip row is read.
		   */
		  private List<SLMeasurement> loadAwardTrips(long id) {

			    SQLiteDatabase db = openDatabase();
			    
			    List<SLMeasurement> result = new ArrayList<SLMeasurement>();
			    
			    String[] tableColumns = new String[] {
			    		"awardstrip.rowid",
			    		"awardstrip.award_id",
			    		"awardstrip.trip_id"};

			    String  whereQuery = "awardstrip.award_id= " + id;
				String  groupBy = null;
				String  having = null;
				String  orderBy = null;
			    final Cursor cur = db.query("awardstrip", tableColumns, whereQuery, null, groupBy, having, orderBy);

			    while (cur.moveToNext()) {

			      Trip2 trip = new Trip2(cur.getLong(0), cur.getLong(2));
			      result.add(trip);
			    }
			    cur.close();

			    return result;
			  }
		  

		/**
		 * Builds each award with its incentive, trips and reward parts. The cache keeps one
		 * Incentive per id for the duration of this call. An id with no stored incentive caches
		 * null and is queried again on its next row, because get returns null in both cases.
		 */
		public synchronized List<SLAward> loadAwards() throws SQLiteException {
			
			List<SLAward> result = new ArrayList<SLAward>();
			
		    String[] tableColumns = new String[] {
		    		"awards.rowid",
		    		"awards.izoneid",
		    		"awards.incentive",
		    		"awards.reason",
		    		"awards.timestamp",  
		    		"awards.units",     
		    		"awards.unitType",
		    		"awards.badge",
		    		"awards.medal",
		    		"awards.pointtype" };
			
		    SQLiteDatabase db = openDatabase();
			
			final Cursor cur = db.query("awards", tableColumns, null, null, null, null, null );
			
			Map<Long, Incentive> incentiveCache = new HashMap<Long, Incentive>();
			
			while (cur.moveToNext()) {
				
				long incentiveId = cur.getLong(2);
				
				Incentive incentive = incentiveCache.get(incentiveId);
				
				if (incentive == null) {
					incentive = loadIncentive(incentiveId);
					incentiveCache.put(incentiveId, incentive);
				}
				
				// Trips are looked up by the award's server id at index 1. Reward parts are null
				// when their columns are NULL.
				SLAward award = new Award(cur.getLong(1), cur.getLong(4), incentive, cur.getString(3), loadAwardTrips(cur.getLong(1)), null, cur.getDouble(5), UnitType.fromInt(cur.getInt(6)), 
						cur.isNull(9)? null : loadPointType(cur.getLong(9)), cur.isNull(7)? null : loadBadge(cur.getLong(7)), cur.isNull(8)? null : loadMedal(cur.getLong(8))
				);

				result.add(award);
			}

			cur.close();
		
			return result;
		}

		/**
		 * Summaries have no identity, incentive or trips, so those arguments are zero or null.
		 * Only units, unit type and the reward parts come from the row.
		 */
		public synchronized List<SLAward> loadAwardSummaries() throws SQLiteException {

		    List<SLAward> result = new ArrayList<SLAward>();

		    String[] tableColumns = new String[] {
		    		"awardssummary.rowid",
		    		"awardssummary.units",
		    		"awardssummary.unitType",
		    		"awardssummary.badge",
		    		"awardssummary.medal",
		    		"awardssummary.pointtype" };
		    
		    SQLiteDatabase db = openDatabase();

		    final Cursor cur = db.query("awardssummary", tableColumns, null, null, null, null, null);
		    		
			while (cur.moveToNext()) {

		        SLAward award = new Award(0L, 0L, null, null, null, null, cur.getDouble(1), UnitType.fromInt(cur.getInt(2)), 
		        		cur.isNull(5)? null : loadPointType(cur.getLong(5)), cur.isNull(3)? null : loadBadge(cur.getLong(3)), 
		        		cur.isNull(4)? null : loadMedal(cur.getLong(4)));
		        
		        result.add(award);
			}

			cur.close();
			
			return result;
		}

		/**
		 * Returns the rowid of a trip with exactly this timestamp, using LIMIT 1, or 0 when none
		 * matches. Automatically assigned rowids start at 1, so 0 is never a real trip.
		 */
		public synchronized long findTripIdByTimestamp(long timestamp) {

		    SQLiteDatabase db = openDatabase();

		    long tripId = 0;

		    try {

		      final Cursor cur = db.query("trip", 
		    		  new String[] { 
		    			  		"trip.rowid",
		    			  		"trip.timestamp" }, 
		                          "timestamp=" + timestamp, 
		                          null, 
		                          null, 
		                          null, 
		                          null, "1");

		      while (cur.moveToNext()) {
		        tripId = cur.getLong(0);
		      }

		      cur.close();

		    } catch (SQLiteException e) {
		      resetDatabase(e);
		      throw e;
		    }

		    return tripId;
		  }

		/**
		 * Maps a server id to the local rowid. A result of 0 means no trip carries that id.
		 */
		public synchronized long findTripIdByIzoneId(long izoneid) {

		    SQLiteDatabase db = openDatabase();

		    long tripId = 0;

		    try {

		      final Cursor cur = db.query("trip", 
		    		  new String[] { 
		    			  "trip.rowid",
		    			  "trip.izone_id" }, 
		                          "izone_id=" + izoneid, 
		                          null, 
		                          null, 
		                          null, 
		                          null, "1");

		      while (cur.moveToNext()) {
		        tripId = cur.getLong(0);
		      }

		      cur.close();

		    } catch (SQLiteException e) {
		      resetDatabase(e);
		      throw e;
		    }

		    return tripId;
		  }

		  // Insert a newly captured feedback message
	  public synchronized void insertFeedback(NamedReference feedback) {
	    // Stores the name as item and the code as feedback. The parent id goes into item_id only
	    // when present; otherwise that column stays NULL.
	    SQLiteDatabase db = openDatabase();
	    db.beginTransaction();

	    try {

	      ContentValues values = new ContentValues();

	      values.put("item", feedback.getName());
	      if (feedback.getParentId() != null)
	        values.put("item_id", feedback.getParentId());
	      values.put("feedback", feedback.getCode());

	      db.insert("feedback", null, values);

	      db.setTransactionSuccessful();

	    } catch (SQLiteException e) {
	      resetDatabase(e);
	      throw e;

	    } finally {
	      db.endTransaction();
	    }
	  }

	  /**
	   * Reads all feedback rows. A NULL item_id becomes a null parent id.
	   */
	  public synchronized List<NamedReference> loadFeedback() throws SQLiteException {

	    SQLiteDatabase db = openDatabase();

	    List<NamedReference> result = new ArrayList<NamedReference>();

	    try {

	      final Cursor cur = db.query("feedback", new String[] { "rowid", "item", "item_id", 
	      		"feedback" }, null, null, null, null, null, null);

	      while (cur.moveToNext()) {
	        Long parentId = null;
	        if (!cur.isNull(2))
	          parentId = cur.getLong(2);
	        NamedReference n = new NamedReference(cur.getLong(0), cur.getString(1), parentId, cur.getString(3));
	        result.add(n);
	      }

	      cur.close();

	    } catch (SQLiteException e) {
	      resetDatabase(e);
	      throw e;
	    }

	    return result;
	  }

	  /**
	   * Deletes one feedback row by rowid and ignores a null argument.
	   */
	  public synchronized void deleteFeedback(NamedReference feedback) {

	    if (feedback == null) 
	      return;
	    
	    SQLiteDatabase db = openDatabase();
	    db.beginTransaction();

	    try {
	      int deleted = db.delete("feedback", "rowid=" + feedback.getId(), null);
	      DebugLog.info("DatabaseManager", "Deleted " + deleted + " feedback items from table " + "feedback");

	      db.setTransactionSuccessful();

	    } catch (SQLiteException e) {
	      resetDatabase(e);
	      throw e;

	    } finally {
	      db.endTransaction();
	    }

	  }

	  /**
	   * Empties every table that the methods here write, in one transaction, so either all of them
	   * are cleared or none is. The handle stays open and usable.
	   */
	  public synchronized void clearAll() {
	    SQLiteDatabase db = openDatabase();
	    db.beginTransaction();

	    try {

	      db.delete("feedback", null, null);
	      db.delete("power", null, null);
	      db.delete("logs", null, null);
	      db.delete("regulartripplaces", null, null);
	      db.delete("tripplaces", null, null);
	      db.delete("spentawards", null, null);
	      db.delete("spentawardssummary", null, null);
	      db.delete("place", null, null);
	      db.delete("trip", null, null);
	      db.delete("regulartrip", null, null);
	      db.delete("location", null, null);
	      db.delete("emission", null, null);
	      db.delete("modalitystatistic", null, null);
	      db.delete("mobilityprofile", null, null);
	      db.delete("segmentlocation", null, null);
	      db.delete("incentive", null, null);
	      db.delete("incentiveincentivetypes", null, null);
	      db.delete("incentivetype", null, null);
	      db.delete("badge", null, null);
	      db.delete("medal", null, null);
	      db.delete("pointtype", null, null);
	      db.delete("incentiveprovider", null, null);
	      db.delete("awards", null, null);
	      db.delete("awardstrip", null, null);
	      db.delete("awardssummary", null, null);
	      db.delete("userproperties", null, null);
	      db.delete("sensingevent", null, null);
	      
	      db.setTransactionSuccessful();

	    } catch (SQLiteException e) {
	      resetDatabase(e);
	      throw e;

	    } finally {
	      db.endTransaction();
	    }
	  }

	  // Insert a newly captured sensing event
	  public synchronized long insertSensingEvent(long timestamp, long timezone, boolean sensing, boolean manual,
	      String measurementType, String stateName, String stateValue) throws SQLiteException {
	    // The two flags are stored as 1 and 0, and loadSensingEvents treats any non-zero value as
	    // true. Returns the new rowid, or -1 when the insert fails.
	    SQLiteDatabase db = openDatabase();
	    db.beginTransaction();

	    try {

	      ContentValues values = new ContentValues();

	      values.put("timestamp", timestamp);
	      values.put("timezone", timezone);
	      values.put("sensing", sensing ? 1 : 0);
	      values.put("manual", manual ? 1 : 0);
	      values.put("measurementtype", measurementType);
	      values.put("statename", stateName);
	      values.put("statevalue", stateValue);

	      long rowId = db.insert("sensingevent", null, values);

	      db.setTransactionSuccessful();

	      return rowId;

	    } catch (SQLiteException e) {
	      resetDatabase(e);
	      throw e;

	    } finally {
	      db.endTransaction();
	    }
	  }

	  /**
	   * Reads sensing events without ORDER BY, up to limit when it is positive.
	   */
	  public synchronized List<SensingEventRecord> loadSensingEvents(int limit) throws SQLiteException {

	    SQLiteDatabase db = openDatabase();

	    List<SensingEventRecord> result = new ArrayList<SensingEventRecord>();

	    try {

	      final Cursor cur = db.query("sensingevent", new String[] { "rowid", "timestamp",
	          "timezone", "sensing", "manual", "measurementtype", 
	          "statename", "statevalue" }, null, null, null, null, null,
	          limit > 0 ? String.valueOf(limit) : null);

	      while (cur.moveToNext()) {
	        SensingEventRecord e = new SensingEventRecord(cur.getLong(0), cur.getLong(1), cur.getLong(2), cur.getInt(3) != 0, cur.getInt(4) != 0,
	            cur.getString(5), cur.getString(6), cur.getString(7));
	        result.add(e);
	      }

	      cur.close();

	      return result;

	    } catch (SQLiteException e) {
	      resetDatabase(e);
	      throw e;
	    }

	  }

	  /**
	   * Deletes events by rowid in one transaction. A null list is ignored, and a count mismatch
	   * is logged and still committed.
	   */
	  public synchronized void deleteSensingEvents(List<SensingEventRecord> eventsToDelete) {

	    if (eventsToDelete == null) 
	      return;
	    
	    SQLiteDatabase db = openDatabase();
	    db.beginTransaction();

	    try {
	      int deleted = 0;

	      for (int i = 0; i < eventsToDelete.size(); i++) {
	        SensingEventRecord event = eventsToDelete.get(i);
	        deleted += db.delete("sensingevent", "rowid=" + event.getId(), null);
	      }

	      if (deleted == eventsToDelete.size()) {
	        DebugLog.info("DatabaseManager", "Deleted " + deleted + " sensing events from table " + "sensingevent");
	      } else {
	        DebugLog.warn("DatabaseManager", "Delete affected " + deleted + " rows; expected " + eventsToDelete.size());
	      }

	      db.setTransactionSuccessful();

	    } catch (SQLiteException e) {
	      resetDatabase(e);
	      throw e;

	    } finally {
	      db.endTransaction();
	    }

	  }

	  /**
	   * Removes logs whose timestamp is below now minus 1,209,600,000 ms, which is 14 days. A row
	   * counts as old only if insertLog received epoch milliseconds.
	   */
	  public synchronized void deleteOldLogs() {

	    SQLiteDatabase db = openDatabase();
	    db.beginTransaction();

	    try {
	   
	      // delete log events older than two weeks
	      db.delete("logs", "timestamp < " + (System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 14), null);

	      db.setTransactionSuccessful();

	    } catch (SQLiteException e) {
	      resetDatabase(e);
	      throw e;

	    } finally {
	      db.endTransaction();
	    }

	  }
	  
}
