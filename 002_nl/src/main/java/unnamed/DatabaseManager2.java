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

import nl.lanbetec.movesmarter.measurement.domain.Annotation;
import nl.lanbetec.movesmarter.measurement.domain.Award;
import nl.lanbetec.movesmarter.measurement.domain.AwardOverview;
import nl.lanbetec.movesmarter.measurement.domain.Badge;
import nl.lanbetec.movesmarter.measurement.domain.BaseMeasurement;
import nl.lanbetec.movesmarter.measurement.domain.Emission;
import nl.lanbetec.movesmarter.measurement.domain.Incentive;
import nl.lanbetec.movesmarter.measurement.domain.IncentiveType;
import nl.lanbetec.movesmarter.measurement.domain.Location2;
import nl.lanbetec.movesmarter.measurement.domain.LocationMeasurement;
import nl.lanbetec.movesmarter.measurement.domain.Medal;
import nl.lanbetec.movesmarter.measurement.domain.MobilityProfile;
import nl.lanbetec.movesmarter.measurement.domain.ModalityStatistic;
import nl.lanbetec.movesmarter.measurement.domain.NamedPoint;
import nl.lanbetec.movesmarter.measurement.domain.NamedReference;
import nl.lanbetec.movesmarter.measurement.domain.PersonalPlace;
import nl.lanbetec.movesmarter.measurement.domain.PowerReading;
import nl.lanbetec.movesmarter.measurement.domain.BasicReading;
import nl.lanbetec.movesmarter.measurement.domain.ProfileMeasurement;
import nl.lanbetec.movesmarter.measurement.domain.Provider;
import nl.lanbetec.movesmarter.measurement.domain.RegularTrip;
import nl.lanbetec.movesmarter.measurement.domain.Reward;
import nl.lanbetec.movesmarter.measurement.domain.SensingEventRecord;
import nl.lanbetec.movesmarter.measurement.domain.SpentAward2;
import nl.lanbetec.movesmarter.measurement.domain.Trip2;
import nl.lanbetec.movesmarter.measurement.domain.TripMeasurement;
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
import nl.lanbetec.movesmarter.measurement.domain.enumeration.DataQuality;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.DecisionLevel;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityRole;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityType;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.TravelObjectiveType;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.TripType;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.UnitType;

public class DatabaseManager2 {

	/**
	 * There is one shared instance per process. close() sets it back to null.
	 */
	private static DatabaseManager2 instance = null;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database = null;

	protected DatabaseManager2() {
	}

	private DatabaseManager2(Context ctx) {

		dbHelper = new DatabaseHelper(ctx);

		// database must be open before its version is logged on the next line.
		getDatabase();

		DebugLog2.info("DatabaseManager", "Database version: " + database.getVersion());
	}

	/**
	 * ctx is used only on the first call. Later calls return the existing instance whatever
	 * context they pass.
	 */
	public static synchronized DatabaseManager2 getInstance(Context ctx) {
		if (instance == null) {
			instance = new DatabaseManager2(ctx);
		}

		return instance;
	}

	/**
	 * Returns null until getInstance(Context) has run, and again after close().
	 */
	public static synchronized DatabaseManager2 getInstance() {

		return instance;
	}

	/**
	 * The handle is opened lazily and cached. resetDatabase() and close() set it back to null so
	 * the next call asks the helper again.
	 */
	private synchronized SQLiteDatabase getDatabase() {

		if (database == null) {
			database = dbHelper.getWritableDatabase();
		}

		return database;
	}

	/**
	 * On an SQLite error the cached handle is dropped so the next call reopens it. Errors from
	 * close() are swallowed, so the caller can still rethrow the original exception.
	 */
	private synchronized void resetDatabase(Throwable ex) {

		DebugLog2.warn("DatabaseManager", "Resetting database", ex);

		try {
			if (database != null && !database.inTransaction()) {
				database.close();
			}
		} catch (Throwable t) {
			// ignore
		}

		database = null;
	}

	/**
	 * The singleton is cleared too. A later getInstance(Context) builds a fresh helper, and
	 * getInstance() returns null until then.
	 */
	public synchronized void close() {
		if (database != null) {
			database.close();
			database = null;
		}

		dbHelper.close();
		dbHelper = null;
		instance = null;
	}

	/**
	 * @param includeUploaded
	 *            indicates whether uploaded measurements should be included or
	 *            not
	 * @param limit
	 *            the maximum number of measurements to be returned
	 * @return a list of LocationMeasurement objects
	 */
	public synchronized List<SLMeasurement> getLocationMeasurements(boolean includeUploaded, int limit)
			throws SQLiteException {

		SQLiteDatabase database = getDatabase();

		List<SLMeasurement> measurements = new ArrayList<SLMeasurement>();

		try {

			// With includeUploaded false only rows without a server id are returned. A limit of 0
			// or less means no limit. Rows come newest first.
			Cursor cursor = database.query("location", new String[] { "rowid", "izone_id", "timestamp", "timezone",
					"latitude", "longitude", "accuracy", "altitude", "bearing", "speed" }, includeUploaded ? null
					: "izone_id IS NULL", null, null, null, "location.timestamp desc",
					limit > 0 ? String.valueOf(limit) : null);

			while (cursor.moveToNext()) {

				// Columns 4 to 9 map, in order, to latitude, longitude, accuracy, altitude,
				// bearing and speed.
				Location2 location = new Location2(cursor.getDouble(4), cursor.getDouble(5), cursor.getDouble(6),
						cursor.getDouble(7), cursor.getDouble(8), cursor.getDouble(9));

				LocationMeasurement measurement = new LocationMeasurement(cursor.getLong(0),
						cursor.isNull(1) ? null : cursor.getLong(1), cursor.getLong(2), cursor.getLong(3), location);

				measurements.add(measurement);
			}

			cursor.close();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		}

		return measurements;
	}

	/**
	 * @return a list of LocationMeasurement objects
	 */
	public synchronized List<SLMeasurement> getLocationMeasurementsBetween(long start, long end)
			throws SQLiteException {

		SQLiteDatabase database = getDatabase();

		List<SLMeasurement> measurements = new ArrayList<SLMeasurement>();

		try {

			// Both bounds are inclusive, and neither is limited.
			String where = "timestamp >= " + start + " AND timestamp <= " + end;

			Cursor cursor = database.query("location", new String[] { "rowid", "izone_id", "timestamp", "timezone",
					"latitude", "longitude", "accuracy", "altitude", "bearing", "speed" }, where, null, null, null,
					"location.timestamp desc", null);

			while (cursor.moveToNext()) {

				Location2 location = new Location2(cursor.getDouble(4), cursor.getDouble(5), cursor.getDouble(6),
						cursor.getDouble(7), cursor.getDouble(8), cursor.getDouble(9));

				LocationMeasurement measurement = new LocationMeasurement(cursor.getLong(0),
						cursor.isNull(1) ? null : cursor.getLong(1), cursor.getLong(2), cursor.getLong(3), location);

				measurements.add(measurement);
			}

			cursor.close();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		}

		return measurements;
	}

	/**
	 * Stores a new location measurement in the local database
	 * 
	 * @param timestamp
	 *            date/time of the measurement
	 * @param timezone
	 *            offset to UTC
	 * @param location
	 *            the location fix to store
	 * @return the database id of the new measurement
	 */
	public synchronized long insertLocation(long timestamp, long timezone, LocationFix location) throws SQLiteException {

		SQLiteDatabase database = getDatabase();
		database.beginTransaction();

		try {

			ContentValues map = new ContentValues();
			map.put("timestamp", timestamp);
			map.put("timezone", timezone);
			map.put("latitude", location.getLatitude());
			map.put("longitude", location.getLongitude());

			// Fields the fix lacks are left out of the row, so those columns keep their table
			// default instead of a made-up value.
			if (location.hasAccuracy()) {
				map.put("accuracy", location.getAccuracy());
			}

			if (location.hasAltitude()) {
				map.put("altitude", location.getAltitude());
			}

			if (location.hasSpeed()) {
				map.put("speed", location.getSpeed());
			}

			if (location.hasBearing()) {
				map.put("bearing", location.getBearing());
			}

			long id = database.insert("location", null, map);
			DebugLog2.debug("DatabaseManager", "Stored location measurement - id = " + id);

			database.setTransactionSuccessful();

			return id;

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Deletes a list of measurements from a certain table in the local database
	 * 
	 * @param measurements
	 *            the list of measurements to be deleted
	 * @param table
	 *            the table from which the measurements should be removed
	 */
	public synchronized void deleteMeasurements(List<? extends SLMeasurement> measurements, String table) {

		// A null list does nothing, and no transaction is opened.
		if (measurements != null) {

			SQLiteDatabase database = getDatabase();
			database.beginTransaction();

			try {
				int count = 0;

				for (int i = 0; i < measurements.size(); i++) {

					// Every element must be a BaseMeasurement, or the cast throws. Rows are
					// deleted by local rowid (getKey), not by server id.
					count += database.delete(table, "rowid=" + ((BaseMeasurement) measurements.get(i)).getKey(), null);
				}

				// A count mismatch is only logged. The transaction still commits the rows that
				// were deleted.
				if (count == measurements.size()) {

					DebugLog2.info("DatabaseManager", "Deleted " + count + " measurements from table " + table);
				}

				else {

					DebugLog2.warn("DatabaseManager", "Delete affected " + count + " rows; expected "
							+ measurements.size());
				}

				database.setTransactionSuccessful();

			} catch (SQLiteException ex) {
				resetDatabase(ex);
				throw ex;
			} finally {
				database.endTransaction();
			}
		}
	}

	/**
	 * Inserts a new trip measurement in the local database
	 * 
	 * @param timestamp
	 *            date/time of the measurement
	 * @param timezone
	 *            offset to UTC
	 * @param endtime
	 *            end time of the trip
	 * @param distance
	 *            the total trip distance
	 * @param type
	 *            the trip type
	 * @param modality
	 *            the characteristic modality of the trip
	 * @param modalityLevel
	 *            the level of certainty of the modality
	 * @param userRole
	 *            the user's role on the trip
	 * @param objective
	 *            the main objective of the trip
	 * @param speed
	 *            the average speed of the trip
	 * @return the row id of the new trip
	 */
	public synchronized long insertTrip(long timestamp, long timezone, long endtime, double distance, TripType type,
			ModalityType modality, DecisionLevel modalityLevel, ModalityRole userRole, TravelObjectiveType objective,
			double speed) throws SQLiteException {

		SQLiteDatabase database = getDatabase();
		database.beginTransaction();

		try {

			ContentValues map = new ContentValues();
			map.put("timestamp", timestamp);
			map.put("timezone", timezone);
			// A new trip starts with UNKNOWN quality and upload = 1, so it counts as pending until
			// the server copy replaces it.
			map.put("quality", DataQuality.UNKNOWN.getValue());
			map.put("endtime", endtime);
			map.put("distance", distance);
			map.put("type", type.getValue());
			map.put("modality", modality.getValue());
			map.put("modalitylevel", modalityLevel.getValue());
			map.put("userrole", userRole.getValue());
			map.put("objective", objective.getValue());
			map.put("upload", 1);
			map.put("speed", speed);

			long rowId = database.insert("trip", null, map);
			DebugLog2.debug("DatabaseManager", "Stored trip measurement - id = " + rowId);

			database.setTransactionSuccessful();

			return rowId;

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Stores the list of trips into the local database.
	 * 
	 * @param trips
	 *            the trips to store into the database
	 */
	public synchronized void saveMeasurements(List<SLMeasurement> trips, boolean uploaded) throws SQLiteException {

		SQLiteDatabase database = getDatabase();
		// All trips go in one transaction, so a failure stores none of them.
		database.beginTransaction();

		try {

			// loop through trips
			for (SLMeasurement trip : trips) {
				storeTrip(database, trip, true, uploaded);
			}

			database.setTransactionSuccessful();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Deletes a trip from the database and re-inserts it with different segment
	 * locations
	 * 
	 * @param tripMeasurement
	 *            the trip with updated segment information
	 */
	public synchronized void replaceTrip(TripMeasurement tripMeasurement) throws SQLiteException {

		SQLiteDatabase database = getDatabase();
		database.beginTransaction();

		try {

			// Delete and re-insert run in one transaction. If storing fails, the old row is still
			// there after rollback.
			database.delete("trip", "izone_id = ?", new String[] { String.valueOf(tripMeasurement.getId()) });

			storeTrip(database, tripMeasurement, true, false);

			database.setTransactionSuccessful();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Deletes a regular trip from the database and re-inserts it with different
	 * segment locations
	 * 
	 * @param regularTrip
	 *            the regular trip with updated segment information
	 */
	public synchronized void saveRegularTrip(RegularTrip regularTrip) throws SQLiteException {

		SQLiteDatabase database = getDatabase();
		database.beginTransaction();

		try {

			// The old regular trip row and its replacement share one transaction, so a failure
			// keeps the old row.
			database.delete("regulartrip", "izone_id = ?", new String[] { String.valueOf(regularTrip.getId()) });

			List<SLRegularTrip> trips = new ArrayList<SLRegularTrip>(1);
			trips.add(regularTrip);

			storeRegularTrips(database, trips, false);

			database.setTransactionSuccessful();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		} finally {
			database.endTransaction();
		}
	}

	public synchronized List<SLLocation> getTripLocations(long tripUploadId) {

		List<SLLocation> list = new ArrayList<SLLocation>();

		SQLiteDatabase database = getDatabase();

		try {
			// The four columns are passed as a single projection string. Indexes 1 and 2 are
			// latitude and longitude, and altitude is filled with 0.0 because segment locations
			// store none.
			Cursor cursor = database.query("segmentlocation", new String[] {
					"segmentlocation.'order', segmentlocation.latitude, segmentlocation.longitude, segmentlocation.trip_izoneid",

			}, "trip_izoneid = " + tripUploadId, null, null, null, "segmentlocation.'order' ASC");

			while (cursor.moveToNext()) {
				list.add(new Location2(cursor.getDouble(1), cursor.getDouble(2), 0.0));
			}

			cursor.close();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		}

		return list;
	}

	public synchronized List<Location2> getRegularTripLocations(long regularTripUploadId) {

		List<Location2> list = new ArrayList<Location2>();

		SQLiteDatabase database = getDatabase();

		try {
			// Same layout as getTripLocations, keyed on regulartrip_izoneid instead of
			// trip_izoneid.
			Cursor cursor = database.query("segmentlocation", new String[] {
					"segmentlocation.'order', segmentlocation.latitude, segmentlocation.longitude, segmentlocation.regulartrip_izoneid",

			}, "regulartrip_izoneid = " + regularTripUploadId, null, null, null, "segmentlocation.'order' ASC");

			while (cursor.moveToNext()) {
				list.add(new Location2(cursor.getDouble(1), cursor.getDouble(2), 0.0));
			}

			cursor.close();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		}

		return list;
	}

	/**
	 * A non-null id counts as existing only if a place row has that izone_id. A null id is
	 * reported as existing.
	 */
	private boolean placeExists(SQLiteDatabase database, Long placeUploadId) {

		boolean exists = false;

		if (placeUploadId != null) {
			// see if it is in the database
			Cursor c = database.query("place", new String[] { "izone_id" }, "izone_id=" + placeUploadId, null, null,
					null, null);

			if (c.moveToFirst()) {
				exists = true;
			}

			c.close();
		}

		else {
			// place without upload id; can't check
			exists = true;
		}

		return exists;
	}

	/**
	 * Inserts a new power measurement in the local database
	 * 
	 * @param timestamp
	 *            date/time of the measurement
	 * @param timezone
	 *            offset to UTC
	 * @param percentage
	 *            the current power reading
	 * @param source
	 *            the power source
	 * @return the row id of the new measurement
	 */
	public synchronized long insertPower(long timestamp, long timezone, int percentage, int source)
			throws SQLiteException {

		SQLiteDatabase database = getDatabase();
		database.beginTransaction();

		try {

			ContentValues map = new ContentValues();
			map.put("timestamp", timestamp);
			map.put("timezone", timezone);
			map.put("percentage", percentage);
			map.put("source", source);

			long rowId = database.insert("power", null, map);
			DebugLog2.debug("DatabaseManager", "Stored power measurement - id = " + rowId);

			database.setTransactionSuccessful();

			return rowId;

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * @param includeUploaded
	 *            indicates whether uploaded measurements should be included or
	 *            not
	 * @param enrouteOnly
	 *            indicates whether the trips should be filtered on the enroute
	 *            trip type
	 * @param newestFirst
	 *            indicates whether newest trips should be returned first
	 * @param limit
	 *            the maximum number of trips to be returned
	 * @return a list of TripMeasurement objects
	 */
	public synchronized List<SLMeasurement> getTrips(boolean includeUploaded, boolean enrouteOnly, boolean newestFirst,
			int limit) throws SQLiteException {

		SQLiteDatabase database = getDatabase();

		List<SLMeasurement> measurements = new ArrayList<SLMeasurement>();

		try {

			String where = null;

			// Without uploaded trips, the result keeps those never uploaded (no server id) and
			// those changed after upload (upload = 1).
			if (!includeUploaded) {
				where = "(izone_id IS NULL OR upload = 1)";
			}

			// Combined with the filter above this gives "(izone_id IS NULL OR upload = 1) AND
			// (type=…)". Used alone it is just the type test.
			if (enrouteOnly) {
				String enrouteWhere = "type=" + TripType.ENROUTE.getValue();

				where = where != null ? where + " AND (" + enrouteWhere + ")" : enrouteWhere;
			}

			// A limit of 0 or less means no LIMIT. Without newestFirst there is no ORDER BY, so
			// the row order is whatever SQLite returns.
			Cursor cursor = database.query("trip", new String[] { "rowid", "izone_id", "timestamp", "timezone",
					"endtime", "distance", "type", "modality", "modalitylevel", "userrole", "objective", "total_cost",
					"quality", "num_passengers", "groupid", "speed" }, where, null, null, null,
					newestFirst ? "timestamp DESC" : null, limit > 0 ? String.valueOf(limit) : null);

			while (cursor.moveToNext()) {

				// ignore invalid trips (end time < start time)
				if (cursor.getLong(4) > cursor.getLong(2)) {

					// The check above also drops trips whose endtime equals the timestamp, so
					// zero-length trips are never returned.
					Trip2 trip = new Trip2(cursor.getLong(2), cursor.getLong(4), cursor.getDouble(5),
							TripType.fromInt(cursor.getInt(6)), ModalityType.fromInt(cursor.getInt(7)),
							DecisionLevel.fromInt(cursor.getInt(8)), ModalityRole.fromInt(cursor.getInt(9)),
							TravelObjectiveType.fromInt(cursor.getInt(10)), null,
							cursor.isNull(11) ? null : cursor.getDouble(11), cursor.getInt(13), cursor.getString(14),
							cursor.isNull(15) ? null : cursor.getDouble(15));

					TripMeasurement measurement = new TripMeasurement(cursor.getLong(0),
							cursor.isNull(1) ? null : cursor.getLong(1), cursor.getLong(3), trip);

					measurement.setQuality(DataQuality.fromInt(cursor.getInt(12)));

					measurements.add(measurement);
				}
			}

			cursor.close();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		}

		return measurements;
	}

	/**
	 * @return a list of at most 50 enroute TripMeasurement objects with trip
	 *         places
	 */
	public synchronized List<SLMeasurement> getTripsWithPlaces() throws SQLiteException {

		List<SLMeasurement> measurements = new ArrayList<SLMeasurement>();
		SQLiteDatabase database = getDatabase();

		try {

			// The LEFT JOINs yield one row per trip/place pair. A trip without places gives a
			// single row with NULL place columns. Ordering by timestamp and then place order keeps
			// the rows of one trip adjacent, which the grouping below depends on.
			Cursor cursor = database.query(
					"trip LEFT JOIN tripplaces ON trip.rowid = tripplaces.trip_id LEFT JOIN place ON tripplaces.place_id = place.izone_id",

					new String[] { "trip.rowid", "trip.izone_id", "trip.timestamp", "trip.timezone", "trip.endtime",
							"trip.distance", "trip.type", "trip.modality", "trip.modalitylevel", "trip.userrole",
							"trip.objective", "tripplaces.'order'", "place.rowid", "place.izone_id", "place.name",
							"place.type", "place.latitude", "place.longitude", "place.accuracy", "place.level",
							"place.last_changed", "trip.total_cost", "place.stay_percentage", "place.stay_duration",
							"trip.quality", "trip.num_passengers", "trip.groupid", "place.dayhourPattern",
							"place.weekdayPattern", "trip.speed" },
					"trip.type=" + TripType.ENROUTE.getValue(), null, null, null,
					"trip.timestamp DESC, tripplaces.'order' ASC", null);

			List<SLPersonalPlace> places = new ArrayList<SLPersonalPlace>();

			// -1 is only a start value. The first valid row replaces it before any comparison is
			// made.
			long currentRowId = -1;
			TripMeasurement currentMeasurement = null;

			if (cursor.moveToFirst()) {

				// ignore invalid trips (end time < start time)
				if (cursor.getLong(4) > cursor.getLong(2)) {

					currentRowId = cursor.getLong(0);

					// place.name (column 14) is NULL when the join found no place, so such a row
					// adds no place.
					if (!cursor.isNull(14) && places != null) {
						places.add(new PersonalPlace(cursor.getLong(12), cursor.getLong(13), cursor.getString(14),
								cursor.getString(15), cursor.getInt(19), cursor.getDouble(16), cursor.getDouble(17),
								cursor.getDouble(18), cursor.getLong(20),
								cursor.isNull(22) ? null : cursor.getDouble(22),
								cursor.isNull(23) ? null : cursor.getLong(23), cursor.getString(27),
								cursor.getString(28)));
					}

					Trip2 trip = new Trip2(cursor.getLong(2), cursor.getLong(4), cursor.getDouble(5),
							TripType.fromInt(cursor.getInt(6)), ModalityType.fromInt(cursor.getInt(7)),
							DecisionLevel.fromInt(cursor.getInt(8)), ModalityRole.fromInt(cursor.getInt(9)),
							TravelObjectiveType.fromInt(cursor.getInt(10)), places,
							cursor.isNull(21) ? null : cursor.getDouble(21), cursor.getInt(25), cursor.getString(26),
							cursor.isNull(29) ? null : cursor.getDouble(29));

					currentMeasurement = new TripMeasurement(cursor.getLong(0),
							cursor.isNull(1) ? null : cursor.getLong(1), cursor.getLong(3), trip);

					currentMeasurement.setQuality(DataQuality.fromInt(cursor.getInt(24)));
				}

				// loop over query results
				while (cursor.moveToNext()) {

					// ignore invalid trips (end time < start time)
					if (cursor.getLong(4) > cursor.getLong(2)) {

						long rowId = cursor.getLong(0);

						if (rowId == currentRowId) {
							// append place if not null

							if (!cursor.isNull(14) && places != null) {
								places.add(new PersonalPlace(cursor.getLong(12), cursor.getLong(13),
										cursor.getString(14), cursor.getString(15), cursor.getInt(19),
										cursor.getDouble(16), cursor.getDouble(17), cursor.getDouble(18),
										cursor.getLong(20), cursor.isNull(22) ? null : cursor.getDouble(22),
										cursor.isNull(23) ? null : cursor.getLong(23), cursor.getString(27),
										cursor.getString(28)));
							}
						}

						else {

							// new measurement -> first, save previous
							// measurement if not null
							if (currentMeasurement != null && measurements.size() < 50) {
								// A trip is added only once the next trip's first row is reached,
								// and at most 50 are kept. Rows come newest first, so these are
								// the 50 newest valid trips, but the whole cursor is still read.
								measurements.add(currentMeasurement);
							}

							// now, create a new measurement
							places = new ArrayList<SLPersonalPlace>();

							// The previous Trip2 keeps the list it was built with. Each new trip
							// gets its own fresh list, created just above.
							currentRowId = rowId;

							if (!cursor.isNull(14) && places != null) {
								places.add(new PersonalPlace(cursor.getLong(12), cursor.getLong(13),
										cursor.getString(14), cursor.getString(15), cursor.getInt(19),
										cursor.getDouble(16), cursor.getDouble(17), cursor.getDouble(18),
										cursor.getLong(20), cursor.isNull(22) ? null : cursor.getDouble(22),
										cursor.isNull(23) ? null : cursor.getLong(23), cursor.getString(27),
										cursor.getString(28)));
							}

							Trip2 trip = new Trip2(cursor.getLong(2), cursor.getLong(4), cursor.getDouble(5),
									TripType.fromInt(cursor.getInt(6)), ModalityType.fromInt(cursor.getInt(7)),
									DecisionLevel.fromInt(cursor.getInt(8)), ModalityRole.fromInt(cursor.getInt(9)),
									TravelObjectiveType.fromInt(cursor.getInt(10)), places,
									cursor.isNull(21) ? null : cursor.getDouble(21), cursor.getInt(25),
									cursor.getString(26), cursor.isNull(29) ? null : cursor.getDouble(29));

							currentMeasurement = new TripMeasurement(cursor.getLong(0),
									cursor.isNull(1) ? null : cursor.getLong(1), cursor.getLong(3), trip);

							currentMeasurement.setQuality(DataQuality.fromInt(cursor.getInt(24)));
						}

					}
				}

				// The last trip has no following row to trigger its addition, so it is added here
				// under the same 50 limit.
				if (currentMeasurement != null && measurements.size() < 50) {
					measurements.add(currentMeasurement);
				}
			}

			cursor.close();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		}

		return measurements;
	}

	/**
	 * Retrieves a single trip measurement with associated places
	 * 
	 * @param rowId
	 *            the rowId of the trip
	 * @return the requested trip measurement
	 */
	public synchronized TripMeasurement getTrip(long rowId) throws SQLiteException {

		SQLiteDatabase database = getDatabase();
		TripMeasurement tripMeasurement = null;

		try {

			DebugLog2.debug("DatabaseManager", "Retrieving trip measurement with rowId " + rowId);

			Cursor cursor = database.query(
					"trip LEFT JOIN tripplaces ON trip.rowid = tripplaces.trip_id LEFT JOIN place ON tripplaces.place_id = place.izone_id",

					new String[] { "trip.rowid", "trip.izone_id", "trip.timestamp", "trip.timezone", "trip.endtime",
							"trip.distance", "trip.type", "trip.modality", "trip.modalitylevel", "trip.userrole",
							"trip.objective", "tripplaces.'order'", "place.rowid", "place.izone_id", "place.name",
							"place.type", "place.latitude", "place.longitude", "place.accuracy", "place.level",
							"place.last_changed", "trip.total_cost", "place.stay_percentage", "place.stay_duration",
							"trip.quality", "trip.num_passengers", "trip.groupid", "place.dayhourPattern",
							"place.weekdayPattern", "trip.speed" },
					"trip.rowid = " + rowId, null, null, null, "trip.timestamp DESC, tripplaces.'order' ASC", null);

			List<SLPersonalPlace> places = null;

			// loop over query results
			while (cursor.moveToNext()) {

				// Trip fields come from the first row only. Later rows of the same trip add
				// places.
				if (tripMeasurement == null) {

					// Whether the trip has places is decided on the first row. A trip without
					// places yields one row with NULL place columns, so places stays null and the
					// Trip2 gets null.
					if (!cursor.isNull(14)) {
						// getCount() is the number of joined rows, which is one per place when the
						// trip has places.
						places = new ArrayList<SLPersonalPlace>(cursor.getCount());
					}

					Trip2 trip = new Trip2(cursor.getLong(2), cursor.getLong(4), cursor.getDouble(5),
							TripType.fromInt(cursor.getInt(6)), ModalityType.fromInt(cursor.getInt(7)),
							DecisionLevel.fromInt(cursor.getInt(8)), ModalityRole.fromInt(cursor.getInt(9)),
							TravelObjectiveType.fromInt(cursor.getInt(10)), places,
							cursor.isNull(21) ? null : cursor.getDouble(21), cursor.getInt(25), cursor.getString(26),
							cursor.isNull(29) ? null : cursor.getDouble(29));

					tripMeasurement = new TripMeasurement(cursor.getLong(0),
							cursor.isNull(1) ? null : cursor.getLong(1), cursor.getLong(3), trip);

					tripMeasurement.setQuality(DataQuality.fromInt(cursor.getInt(24)));
				}

				// append place if not null
				if (places != null) {
					places.add(new PersonalPlace(cursor.getLong(12), cursor.getLong(13), cursor.getString(14),
							cursor.getString(15), cursor.getInt(19), cursor.getDouble(16), cursor.getDouble(17),
							cursor.getDouble(18), cursor.getLong(20), cursor.isNull(22) ? null : cursor.getDouble(22),
							cursor.isNull(23) ? null : cursor.getLong(23), cursor.getString(27),
							cursor.getString(28)));
				}

			}

			cursor.close();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		}

		// Null when no trip has this rowid.
		return tripMeasurement;
	}

	/**
	 * Update trip's modality
	 * 
	 * @param measurementId
	 * @param modality
	 * @param decisionLevel
	 */
	public synchronized void updateTripModality(long measurementId, ModalityType modality, DecisionLevel decisionLevel) {

		DebugLog2.debug("DatabaseManager", "Updating trip measurement with rowId " + measurementId + " to modality "
				+ modality + " and decision level " + decisionLevel);

		SQLiteDatabase database = getDatabase();
		database.beginTransaction();

		try {

			ContentValues map = new ContentValues();
			map.put("modality", modality.getValue());
			map.put("modalitylevel", decisionLevel.getValue());
			// upload = 1 marks the trip as changed locally. It is then returned by getTrips(false,
			// …) and survives the deletes in mergeTrips and syncTrips.
			map.put("upload", 1);

			// The change commits only when exactly one row changed. With an unknown rowid nothing
			// is marked successful, and endTransaction rolls back.
			if (database.update("trip", map, "rowid=" + measurementId, null) == 1) {
				database.setTransactionSuccessful();
			}

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Update user's role on a trip
	 * 
	 * @param measurementId
	 * @param role
	 */
	public synchronized void updateTripModalityRole(long measurementId, ModalityRole role) {

		DebugLog2.debug("DatabaseManager", "Updating trip measurement with rowId " + measurementId
				+ " to modality role " + role);

		SQLiteDatabase database = getDatabase();
		database.beginTransaction();

		try {

			ContentValues map = new ContentValues();
			map.put("userrole", role.getValue());
			map.put("upload", 1);

			// Same rule as updateTripModality: commit only on exactly one changed row.
			if (database.update("trip", map, "rowid=" + measurementId, null) == 1) {
				database.setTransactionSuccessful();
			}

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Update a trip's travel objective
	 * 
	 * @param measurementId
	 * @param objective
	 */
	public synchronized void updateTripObjective(long measurementId, TravelObjectiveType objective) {

		DebugLog2.debug("DatabaseManager", "Updating trip measurement with rowId " + measurementId
				+ " to travel objective " + objective);

		SQLiteDatabase database = getDatabase();
		database.beginTransaction();

		try {

			ContentValues map = new ContentValues();
			map.put("objective", objective.getValue());
			map.put("upload", 1);

			// Same rule as updateTripModality: commit only on exactly one changed row.
			if (database.update("trip", map, "rowid=" + measurementId, null) == 1) {
				database.setTransactionSuccessful();
			}

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Update a trip's quality
	 * 
	 * @param measurementId
	 * @param quality
	 */
	public synchronized void updateTripQuality(long measurementId, DataQuality quality) {

		DebugLog2.debug("DatabaseManager", "Updating trip measurement with rowId " + measurementId
				+ " to data quality " + quality);

		SQLiteDatabase database = getDatabase();
		database.beginTransaction();

		try {

			ContentValues map = new ContentValues();
			map.put("quality", quality.getValue());
			map.put("upload", 1);

			// Same rule as updateTripModality: commit only on exactly one changed row.
			if (database.update("trip", map, "rowid=" + measurementId, null) == 1) {
				database.setTransactionSuccessful();
			}

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Updates the number of passengers on a trip
	 * 
	 * @param measurementId
	 * @param nPassengers
	 */
	public synchronized void updateTripPassengers(long measurementId, int nPassengers) {

		DebugLog2.debug("DatabaseManager", "Updating trip measurement with rowId " + measurementId
				+ " to number of passengers " + nPassengers);

		SQLiteDatabase database = getDatabase();
		database.beginTransaction();

		try {

			ContentValues map = new ContentValues();
			map.put("num_passengers", nPassengers);
			map.put("upload", 1);

			// Same rule as updateTripModality: commit only on exactly one changed row.
			if (database.update("trip", map, "rowid=" + measurementId, null) == 1) {
				database.setTransactionSuccessful();
			}

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 
	 * @param includeUploaded
	 *            indicates whether uploaded measurements should be included or
	 *            not
	 * @param limit
	 *            the maximum number of measurements to be returned
	 * @return a list of power measurement objects
	 */
	public synchronized List<BasicReading> getPowerMeasurements(boolean includeUploaded, int limit)
			throws SQLiteException {

		SQLiteDatabase database = getDatabase();

		List<BasicReading> measurements = new ArrayList<BasicReading>();

		try {

			// No ORDER BY is given, so with a limit, which rows come back is left to SQLite.
			Cursor cursor = database.query("power", new String[] { "rowid", "izone_id", "timestamp", "timezone",
					"percentage", "source" }, includeUploaded ? null : "izone_id IS NULL", null, null, null, null,
					limit > 0 ? String.valueOf(limit) : null);

			while (cursor.moveToNext()) {
				PowerReading percentage = new PowerReading(cursor.getInt(4), cursor.getInt(5));

				BasicReading reading = new BasicReading(cursor.getLong(0),
						cursor.isNull(1) ? null : cursor.getLong(1), cursor.getLong(2), cursor.getLong(3),
						percentage);

				measurements.add(reading);
			}

			cursor.close();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		}

		return measurements;
	}

	/**
	 * Deletes all trip->place relations that are no longer relevant because the
	 * respective trip has been deleted
	 * 
	 * @param database
	 *            the database on which to perform the operation
	 */
	private synchronized void deleteOrphanTripPlaces(SQLiteDatabase database) {

		// trip_id holds the local trip rowid written by storeTrip. Links whose trip row is gone
		// are removed.
		int affected = database.delete("tripplaces", "trip_id NOT IN (SELECT rowid FROM trip)", null);

		Log.i("DatabaseManager", "Deleted " + affected + " trip->place relations since they are no longer relevant");
	}

	/**
	 * Keeps local trips that have not yet been uploaded. Other server- or
	 * phone-side updated trips are overwritten with the server list.
	 * 
	 * @param trips
	 *            the trips as received from the server
	 */
	public synchronized void syncTrips(List<SLMeasurement> trips) throws SQLiteException {

		SQLiteDatabase database = getDatabase();
		database.beginTransaction();

		try {

			// 1 - delete the received trips from the database unless they
			// still have local changes to upload
			StringBuilder sb = new StringBuilder();
			sb.append("trip.izone_id IN ( ");

			for (int i = 0; i < trips.size(); i++) {

				if (i > 0) {
					sb.append(", ");
				}

				// Ids are written into the SQL as literals. A trip whose id is null adds the word
				// null, which matches no row.
				sb.append(trips.get(i).getId());
			}

			sb.append(")");

			// Only received trips with upload = 0 are deleted. A local trip with pending changes
			// (upload = 1) survives, and since its id then shows up in tripUploadIds, step 4 does
			// not store the server copy over it. For server ids 7 and 9 the clause reads
			// "trip.izone_id IN ( 7, 9) AND upload = 0".
			database.delete("trip", sb.toString() + " AND upload = 0", null);

			// 2 - delete all trip->place relations that are no longer relevant
			// because the respective trip has been deleted
			deleteOrphanTripPlaces(database);

			// 3 - get a list of all trip upload ids in the local database
			Set<Long> tripUploadIds = new HashSet<Long>();

			Cursor cursor = database.query("trip", new String[] { "izone_id" }, "izone_id IS NOT NULL", null, null,
					null, null);

			while (cursor.moveToNext()) {
				tripUploadIds.add(cursor.getLong(0));
			}

			cursor.close();

			// 4 - store the downloaded trips that are not in the local database
			for (int i = 0; i < trips.size(); i++) {

				SLMeasurement trip = trips.get(i);

				// A trip kept locally in step 1 is found here and skipped, so each server id ends
				// up in the trip table at most once from this method.
				if (!tripUploadIds.contains(trip.getId())) {
					storeTrip(database, trip, true, false);
				}
			}

			database.setTransactionSuccessful();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Checks whether trips contain each trip upload id at most once.
	 */
	public synchronized void validateTrips() throws SQLiteException {

		SQLiteDatabase database = getDatabase();

		try {

			Set<Long> tripIds = new HashSet<Long>();

			// get a list of all trip upload ids in the local database
			Cursor cursor = database.query("trip", new String[] { "izone_id" }, "izone_id IS NOT NULL", null, null,
					null, null);

			while (cursor.moveToNext()) {
				Long tripId = cursor.getLong(0);
				// Duplicates are only logged; no row is removed or changed.
				if (tripIds.contains(tripId)) {
					DebugLog2.error("DatabaseManager", "Trips are not valid, id = " + tripId + " appears more than once");
				}
				
				tripIds.add(tripId);
			}

			cursor.close();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		}
	}

	/**
	 * Keeps local trips that have not yet been uploaded. Other server- or
	 * phone-side updated trips are overwritten with the server list.
	 * 
	 * @param trips
	 *            the trips as received from the server
	 */
	public synchronized void mergeTrips(List<SLMeasurement> trips) throws SQLiteException {

		SQLiteDatabase database = getDatabase();

		DebugLog2.debug("DatabaseManager", "Merging " + trips.size() + " trips with local database...");

		database.beginTransaction();

		try {

			// 1 - collect the upload ids of the trips in the local database
			Set<Long> tripUploadIds = new HashSet<Long>();

			// These ids are collected before step 2 deletes anything. After the loop in step 4,
			// tripUploadIds holds exactly the trips the server no longer lists, and step 5 depends
			// on that.
			Cursor cursor = database.query("trip", new String[] { "izone_id" }, "izone_id IS NOT NULL", null, null,
					null, null);

			while (cursor.moveToNext()) {
				tripUploadIds.add(cursor.getLong(0));
			}

			cursor.close();

			// 2 - delete all saved trips from the database that do not have
			// the upload flag set
			int nDeleted = database.delete("trip", "upload = 0", null);

			Log.i("DatabaseManager", "Deleted " + nDeleted + " trips since they have been uploaded to the server already");

			// This runs right after the trip delete. The links of the removed trips are gone
			// before storeTrip adds new ones for the same places.
			deleteOrphanTripPlaces(database);

			// 3 - get trips that must not be updated
			Set<Long> noUpdateTrips = new HashSet<Long>();

			// After step 2 only rows with upload = 1 remain among those with a server id. These
			// are trips changed locally after their first upload, and step 4 leaves them as they
			// are instead of taking the server copy.
			cursor = database.query("trip", new String[] { "izone_id" }, "izone_id IS NOT NULL", null, null, null,
					null);

			while (cursor.moveToNext()) {
				noUpdateTrips.add(cursor.getLong(0));
			}

			cursor.close();

			DebugLog2.info("DatabaseManager", noUpdateTrips.size() + 
					" trips remaining that have been changed after the first upload");

			// 4 - now start storing the updated trips
			for (int i = 0; i < trips.size(); i++) {

				SLMeasurement trip = trips.get(i);
				Long tripUploadId = trip.getId();

				// 4a - remove tripUploadId from tripUploadIds, such that after
				// this loop the set tripUploadIds contains those trips which
				// are not contained in the server list anymore
				tripUploadIds.remove(tripUploadId);

				if (!noUpdateTrips.contains(tripUploadId)) {
					storeTrip(database, trip, true, false);
				}

				else {
					DebugLog2.info("DatabaseManager", "Trip with id " + tripUploadId + 
							" has been modified locally - ignoring server update");
				}
			}

			// 5 - remove now all segments for which the respective trips do not
			// exist anymore
			for (Long tripUploadId : tripUploadIds) {
				// Only segment locations are removed here. A trip row missing from the server list
				// but still flagged upload = 1 stays in the trip table.
				DebugLog2.info("DatabaseManager", "Removing segment locations for old trip " + tripUploadId);

				database.delete("segmentlocation", "trip_izoneid = ?", new String[] { String.valueOf(tripUploadId) });
			}

			database.setTransactionSuccessful();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Inserts a trip measurement into a database. Places of the trip are
	 * inserted or updated when requested.
	 * 
	 * @param database
	 *            the database in which the trip measurement shall be stored
	 * @param measurement
	 *            the trip measurement to store in the database
	 * @param storePlaces
	 *            indicates whether the places of the trip should be stored
	 * @param uploaded
	 *            the value of the upload flag of the trip
	 * @return the database row_id of the new measurement
	 */
	private long storeTrip(SQLiteDatabase database, SLMeasurement measurement, boolean storePlaces, boolean uploaded) throws SQLiteException {

		// This method opens no transaction of its own. Every caller wraps it in
		// beginTransaction/endTransaction, so the trip row, its place links and its segment
		// locations commit or roll back together.
		SLTrip trip = (SLTrip) measurement.getReading();
		ContentValues values = new ContentValues();
		if (measurement.getId() != null) {
			values.put("izone_id", measurement.getId());
		}
		values.put("timestamp", measurement.getTimestamp());
		values.put("timezone", measurement.getTimezone());
		values.put("quality", measurement.getQuality().getValue());
		// The end time is derived from the measurement. For example, timestamp 1,000,000 with
		// validity 600,000 stores endtime 1,600,000. getTrips later skips rows where this is not
		// greater than timestamp.
		values.put("endtime", measurement.getTimestamp() + measurement.getValidity());
		values.put("distance", trip.getDistance());
		values.put("type", trip.getType().getValue());

		// A Trip2 carries its modality in the reading detail; other SLTrip types give it through
		// getModality().
		if (trip instanceof Trip2) {
			values.put("modality", ((Trip2) trip).getReadingDetail().getValue());
		} else {
			values.put("modality", trip.getModality().getValue());
		}

		values.put("modalitylevel", trip.getModalityLevel().getValue());
		values.put("userrole", trip.getUserRole().getValue());
		values.put("objective", trip.getMainObjective().getValue());
		// 1 marks the trip as still to be uploaded. mergeTrips and syncTrips keep rows with 1 and
		// replace rows with 0 when a server list arrives.
		values.put("upload", uploaded ? 1 : 0);
		values.put("total_cost", trip.getTotalCost());
		values.put("num_passengers", trip.getNumberOfPassengers());
		values.put("speed", trip.getSpeed());

		long rowId = database.insert("trip", null, values);
		DebugLog2.debug("DatabaseManager", "Stored trip measurement - id = " + rowId);

		if (storePlaces) {

			// 1 - store the places involved in the trip
			List<SLPersonalPlace> places = trip.getPlaces();

			if (places != null && !places.isEmpty()) {
				for (int i = 0; i < places.size(); i++) {

					SLPersonalPlace place = places.get(i);

					// placeExists reports a place without an id as existing. Such a place is never
					// inserted here and always goes to the update path.
					if (!placeExists(database, place.getId())) {
						// place does not exist - insert now
						DebugLog2.debug("DatabaseManager", "Place with id " + place.getId()
								+ " does not exist yet; adding it...");
						insertPlace(database, place);
					}

					else {
						// place exists - update it now to ensure it is
						// consistent with data in server
						if (updatePlace(database, place) > 0) {
							DebugLog2.debug("DatabaseManager", "Place with id " + place.getId() + " updated");
						}

						else {
							DebugLog2.error("DatabaseManager", "Failed to update place with id " + place.getId());
						}
					}

					// 2 - add the trip->place relationship
					values.clear();
					// trip_id holds the local rowid of the new trip row, not its server id.
					// deleteOrphanTripPlaces and the joins in getTrip and getTripsWithPlaces match
					// on trip.rowid.
					values.put("trip_id", rowId);
					values.put("place_id", place.getId());
					// 'order' is quoted because ORDER is an SQL keyword. It keeps the place
					// sequence, which the readers sort ascending.
					values.put("'order'", i);

					database.insert("tripplaces", null, values);
				}
			}
		}

		// 3 - store trip infrasegments
		List<SLInfraSegment> segments = trip.getSegments();
		// The trip's old segment locations are deleted before the new ones are inserted. Storing
		// the same trip twice therefore does not duplicate its path.
		if (segments != null && segments.size() > 0) {

			// 3a - delete all segment locations for the current trip
			database.delete("segmentlocation", "trip_izoneid = ?", new String[] { String.valueOf(measurement.getId()) });

			DebugLog2.debug("DatabaseManager", "Storing trip segments - id = " + measurement.getId()
					+ " #segments = " + segments.size());

			// 3b - insert all new segment locations for the current trip
			int nLocations = 0;
			// nLocations runs across all segments rather than restarting per segment. Two segments
			// with 3 and 2 locations get orders 0 to 4, so sorting by order gives back one
			// continuous path.
			for (int i = 0; i < segments.size(); i++) {

				List<SLLocation> locations = segments.get(i).getLocations();
				for (int j = 0; j < locations.size(); j++) {

					SLLocation loc = locations.get(j);

					values.clear();
					values.put("trip_izoneid", measurement.getId());
					values.put("'order'", nLocations);
					values.put("latitude", loc.getLatitude());
					values.put("longitude", loc.getLongitude());

					database.insert("segmentlocation", null, values);
					nLocations++;
				}
			}

			DebugLog2.debug("DatabaseManager", "Stored trip segments - id = " + measurement.getId()
					+ " #locations = " + nLocations);
		}

		// no segments returned: only delete segment locations if the trip is
		// less than 2 days old
		else if (System.currentTimeMillis() - measurement.getTimestamp() < 172800000L) {

			// When the server sends no segments, only trips younger than 172,800,000 ms (2 × 24 ×
			// 3,600,000, two days) lose their stored locations. Older trips keep them.
			DebugLog2.debug("DatabaseManager", "Removing trip segments for recent trip - id = " + measurement.getId());

			database.delete("segmentlocation", "trip_izoneid = ?", new String[] { String.valueOf(measurement.getId()) });
		}

		return rowId;
	}

	/**
	 * Inserts a personal place into the database
	 * 
	 * @param database
	 *            the database on which to perform the operation
	 * @param place
	 *            the personal place
	 * @return the row id of the inserted record
	 */
	private long insertPlace(SQLiteDatabase database, SLPersonalPlace place) {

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

		return database.insert("place", null, values);
	}

	/**
	 * Updates the place data in the database
	 * 
	 * @param database
	 *            the database on which to perform the operation
	 * @param place
	 *            the personal place
	 * @return the total number of rows affected
	 */
	private int updatePlace(SQLiteDatabase database, SLPersonalPlace place) {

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

		return database.update("place", values, "izone_id=" + place.getId(), null);
	}

	/**
	 * Stores a list of mobility profiles into the local database. Explicitly
	 * overwrites the existing profile.
	 * 
	 * @param measurements
	 *            the list of mobility profiles to insert into the database
	 */
	public synchronized void saveMobilityProfiles(List<ProfileMeasurement> measurements) {

		// The clear and the re-insert share one transaction. A failure part way leaves the
		// previous profile data in place.
		SQLiteDatabase database = getDatabase();
		database.beginTransaction();

		try {

			// 1 - clear all existing profile data
			database.delete("mobilityprofile", null, null);
			database.delete("modalitystatistic", null, null);
			database.delete("regulartrip", null, null);
			database.delete("regulartripplaces", null, null);
			// Only emissions that belong to a profile or to a statistic are removed. Rows with
			// both ids NULL are kept.
			database.delete("emission", "mobilityprofile_id IS NOT NULL OR modalitystatistic_id IS NOT NULL", null);

			// This runs after regulartripplaces is cleared. A place survives only if some trip
			// still links to it through tripplaces, so places used only by regular trips are
			// removed here.
			int affected = database.delete("place", "izone_id NOT IN (SELECT DISTINCT place_id FROM tripplaces)",
					null);

			DebugLog2.info("DatabaseManager", "Deleted " + affected + " places because they are not referred to anymore");

			// 2 - now save the profile
			for (int i = 0; i < measurements.size(); i++) {

				ProfileMeasurement measurement = measurements.get(i);

				DebugLog2.debug("DatabaseManager", "Processing mobility profile for duration "
						+ measurement.getValidity());

				storeMobilityProfile(database, measurement);
			}

			database.setTransactionSuccessful();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Inserts a mobility profile measurement into a database, together with
	 * its modality statistics, regular trips and emissions.
	 * 
	 * @param database
	 *            the database in which the profile measurement shall be stored
	 * @param measurement
	 *            the profile measurement to store in the database
	 * @return the database row_id of the new measurement
	 */
	private long storeMobilityProfile(SQLiteDatabase database, ProfileMeasurement measurement) throws SQLiteException {

		MobilityProfile profile = (MobilityProfile) measurement.getReadingDetail();
		ContentValues values = new ContentValues();
		values.put("izone_id", measurement.getId());
		values.put("timestamp", measurement.getTimestamp());
		values.put("timezone", measurement.getTimezone());
		values.put("quality", measurement.getQuality().getValue());
		values.put("period", measurement.getValidity());

		// 1 - total measurements
		values.put("total_observation_time", profile.getTotalObservationTime());
		values.put("total_travel_distance", profile.getTotalTravelDistance());
		values.put("total_travel_time", profile.getTotalTravelTime());
		values.put("total_lost_time", profile.getTotalLostTime());
		values.put("total_cost", profile.getTotalCost());

		// profileId is the local rowid. Statistics and total emissions below point to it through
		// mobilityprofile_id.
		long profileId = database.insert("mobilityprofile", null, values);

		// 2 - modality statistics
		List<SLModalityStatistic> stats = profile.getModalityStatistics();
		for (int i = 0; i < stats.size(); i++) {

			SLModalityStatistic stat = stats.get(i);

			values.clear();
			values.put("mobilityprofile_id", profileId);
			values.put("modality_type", stat.getModalityType().getValue());
			values.put("weather_condition", stat.getWeatherCondition());
			values.put("in_rush_hour", stat.isInRushHour() ? 1 : 0);
			values.put("total_time", stat.getTotalTime());
			values.put("total_distance", stat.getTotalDistance());
			values.put("average_speed", stat.getAverageSpeed());
			values.put("total_cost", stat.getTotalCost());
			values.put("lost_time", stat.getLostTime());

			// statId is the statistic's rowid. getModalityStatistics reads it back as column 9 to
			// fetch the emissions written in the inner loop.
			long statId = database.insert("modalitystatistic", null, values);

			// 3 - modality statistics emissions
			List<SLEmission> emissions = stat.getTotalEmission();
			for (int j = 0; j < emissions.size(); j++) {

				SLEmission emission = emissions.get(j);

				values.clear();
				values.put("modalitystatistic_id", statId);
				values.put("type", emission.getEmissionType());
				values.put("amount", emission.getAmount());

				database.insert("emission", null, values);
			}
		}

		// Regular trips go through storeRegularTrips, so segment locations of regular trips
		// missing from this list are deleted too.
		List<SLRegularTrip> list = profile.getCommuterPattern();
		if (list != null && list.size() > 0) {
			storeRegularTrips(database, list, true);
		}

		// 4 - total emissions
		List<SLEmission> emissions = profile.getTotalEmission();
		for (int i = 0; i < emissions.size(); i++) {

			SLEmission emission = emissions.get(i);

			values.clear();
			values.put("mobilityprofile_id", profileId);
			values.put("type", emission.getEmissionType());
			values.put("amount", emission.getAmount());

			database.insert("emission", null, values);
		}

		return profileId;
	}

	/**
	 * Stores a list of regular trips in the database. Deletes the segment
	 * locations of regular trips that are not in the list anymore.
	 * 
	 * @param database
	 *            the database on which to perform the store operation
	 * @param trips
	 *            the list of regular trips that should be stored into the
	 *            database
	 * @param removeOthers
	 *            whether the segment locations of other regular trips are deleted
	 */
	private void storeRegularTrips(SQLiteDatabase database, List<SLRegularTrip> trips, boolean removeOthers) {

		// This starts from every regular trip id that has segment locations. Ids of trips in the
		// list are removed in the loop, and the locations of whatever is left are deleted at the
		// end.
		Set<Long> regularTripUploadIds = new HashSet<Long>();

		Cursor cursor = database.query("segmentlocation", new String[] { "regulartrip_izoneid" },
				"regulartrip_izoneid IS NOT NULL", null, null, null, null);

		while (cursor.moveToNext()) {
			regularTripUploadIds.add(cursor.getLong(0));
		}

		cursor.close();

		for (int i = 0; i < trips.size(); i++) {

			SLRegularTrip regularTrip = trips.get(i);
			regularTripUploadIds.remove(regularTrip.getId());

			ContentValues values = new ContentValues();
			values.put("izone_id", regularTrip.getId());
			values.put("name", regularTrip.getName());
			values.put("weekday", regularTrip.getWeekDay());
			values.put("departuretime", regularTrip.getDepartureTime());
			values.put("departuretime_sd", regularTrip.getDepartureTimeSD());
			values.put("arrivaltime", regularTrip.getArrivalTime());
			values.put("total_count", regularTrip.getTotalCount());
			values.put("traveltime", regularTrip.getTravelTime());
			values.put("traveltime_sd", regularTrip.getTravelTimeSD());
			values.put("fastest_traveltime", regularTrip.getFastestTravelTime());
			values.put("weekday_pattern", regularTrip.getWeekdayPattern());
			values.put("dayhour_pattern", regularTrip.getDayhourPattern());
			values.put("traveltime_pattern", regularTrip.getTraveltimePattern());
			values.put("routename", regularTrip.getRouteName());
			values.put("total_distance", regularTrip.getTotalDistance());
			values.put("last_changed", regularTrip.getLastChanged());
			values.put("modality", regularTrip.getTripModality().getValue());
			values.put("via", regularTrip.getViaName());

			// regulartripplaces links to the local rowid returned here, not to the izone_id.
			// getRegularTripPlaces queries by that rowid.
			long regularTripId = database.insert("regulartrip", null, values);

			List<SLPersonalPlace> places = regularTrip.getPlaces();
			for (int j = 0; j < places.size(); j++) {

				SLPersonalPlace place = places.get(j);
				if (!placeExists(database, place.getId())) {
					insertPlace(database, place);
				}

				values.clear();
				values.put("regulartrip_id", regularTripId);
				// place_id holds the place's server id and is joined against place.izone_id.
				values.put("place_id", place.getId());
				values.put("'order'", j);

				database.insert("regulartripplaces", null, values);
			}

			// delete all segment locations for the current regular trip
			// insert all new segment locations for the current regular trip
			List<SLInfraSegment> segments = regularTrip.getSegments();
			if (segments != null && segments.size() > 0) {

				database.delete("segmentlocation", "regulartrip_izoneid = ?",
						new String[] { String.valueOf(regularTrip.getId()) });

				int nLocations = 0;
				for (int j = 0; j < segments.size(); j++) {

					List<SLLocation> locations = segments.get(j).getLocations();
					for (int k = 0; k < locations.size(); k++) {

						SLLocation loc = locations.get(k);

						values.clear();
						values.put("regulartrip_izoneid", regularTrip.getId());
						values.put("'order'", nLocations);
						values.put("latitude", loc.getLatitude());
						values.put("longitude", loc.getLongitude());

						database.insert("segmentlocation", null, values);
						nLocations++;
					}
				}
			}

			// no segments have been returned: only delete regular trip segment
			// locations if the regular trip has been changed within the last
			// day
			else if (System.currentTimeMillis() - regularTrip.getLastChanged() < 86400000L) {

				// 86,400,000 ms is one day (24 × 3,600,000). A regular trip changed more than a
				// day ago keeps its existing locations when no segments arrive.
				database.delete("segmentlocation", "regulartrip_izoneid = ?",
						new String[] { String.valueOf(regularTrip.getId()) });
			}
		}

		// the remaining regular trips in regularTripUploadIds are not in the
		// list anymore; delete their segment locations now
		if (removeOthers)
		for (Long regularTripUploadId : regularTripUploadIds) {

			database.delete("segmentlocation", "regulartrip_izoneid = ?",
					new String[] { String.valueOf(regularTripUploadId) });
		}
	}

	/**
	 * Retrieves the list of emissions for a modality statistic item given its
	 * row_id
	 * 
	 * @param statisticId
	 *            the rowId of the statistic item
	 * @return The list of emissions
	 */
	private synchronized List<SLEmission> getStatisticEmissions(long statisticId) {

		List<SLEmission> emissions = new ArrayList<SLEmission>();
		SQLiteDatabase database = getDatabase();

		try {

			Cursor cursor = database
					.rawQuery("SELECT emission.modalitystatistic_id, emission.type, emission.amount FROM emission WHERE emission.modalitystatistic_id = ?",
							new String[] { String.valueOf(statisticId) });

			while (cursor.moveToNext()) {

				Emission emission = new Emission(cursor.getLong(1), cursor.getDouble(2));

				emissions.add(emission);
			}

			cursor.close();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		}

		return emissions;
	}

	/**
	 * Retrieves the list of emissions for a specific mobility profile
	 * 
	 * @param profileId
	 *            the rowId of the profile
	 * @return The list of emissions
	 */
	private synchronized List<SLEmission> getProfileEmissions(long profileId) {

		List<SLEmission> emissions = new ArrayList<SLEmission>();
		SQLiteDatabase database = getDatabase();

		try {

			Cursor cursor = database
					.rawQuery("SELECT emission.mobilityprofile_id, emission.type, emission.amount FROM emission WHERE emission.mobilityprofile_id = ?",
							new String[] { String.valueOf(profileId) });

			while (cursor.moveToNext()) {

				Emission emission = new Emission(cursor.getLong(1), cursor.getDouble(2));

				emissions.add(emission);
			}

			cursor.close();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		}

		return emissions;
	}

	/**
	 * Retrieves the first mobility profile that has been stored in the local
	 * database
	 * 
	 * @param id
	 *            not used for the lookup
	 * @return the mobility profile or null
	 */
	public synchronized ProfileMeasurement getMobilityProfile(long id) {

		SQLiteDatabase database = getDatabase();

		try {

			ProfileMeasurement measurement = null;

			// The id argument plays no part in the query. With no ORDER BY, the first row SQLite
			// returns is used and any others are ignored.
			Cursor cursor = database.query("mobilityprofile", new String[] {
					"mobilityprofile.rowid, mobilityprofile.izone_id, mobilityprofile.quality, mobilityprofile.timestamp, mobilityprofile.timezone, mobilityprofile.period, mobilityprofile.total_cost, mobilityprofile.total_lost_time, mobilityprofile.total_observation_time, mobilityprofile.total_travel_distance, mobilityprofile.total_travel_time" },
					null, null, null, null, null);

			// loop over query results
			if (cursor.moveToNext()) {

				long rowId = cursor.getLong(0);
				Long izoneId = cursor.getLong(1);

				MobilityProfile detail = new MobilityProfile(cursor.getLong(8), cursor.getDouble(9),
						cursor.getLong(10), cursor.getDouble(6), cursor.getLong(7));

				measurement = new ProfileMeasurement(rowId, izoneId, cursor.getLong(3), cursor.getLong(4), detail);

				measurement.setQuality(DataQuality.fromInt(cursor.getInt(2)));
				measurement.setValidity(cursor.getLong(5));
			}

			cursor.close();

			if (measurement != null) {

				// 3 - Retrieve modality statistics for the profile measurement
				MobilityProfile profile = (MobilityProfile) measurement.getReadingDetail();

				// The statistics and emissions are read with their own queries after the profile
				// cursor is closed.
				profile.setModalityStatistics(getModalityStatistics(measurement.getKey()));
				profile.setTotalEmission(getProfileEmissions(measurement.getKey()));
			}

			return measurement;

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		}
	}

	/**
	 * Retrieves all modality statistic items belonging to the given profile
	 * 
	 * @param profileId
	 * @return The list of modality statistic items
	 */
	private synchronized List<SLModalityStatistic> getModalityStatistics(long profileId) {

		List<SLModalityStatistic> modalityStatistics = new ArrayList<SLModalityStatistic>();
		SQLiteDatabase database = getDatabase();

		try {

			Cursor cursor = database.rawQuery(
					"SELECT modalitystatistic.mobilityprofile_id, modalitystatistic.modality_type, modalitystatistic.weather_condition, modalitystatistic.in_rush_hour, modalitystatistic.total_time, modalitystatistic.total_distance, modalitystatistic.average_speed, modalitystatistic.total_cost, modalitystatistic.lost_time, modalitystatistic.rowid FROM modalitystatistic WHERE modalitystatistic.mobilityprofile_id = ?",
					new String[] { String.valueOf(profileId) });

			while (cursor.moveToNext()) {

				ModalityType modalityType = ModalityType.fromInt(cursor.getInt(1));

				// Emissions are fetched with a second query while this cursor is still open.
				// in_rush_hour counts as true only when the stored value is 1.
				ModalityStatistic statistic = new ModalityStatistic(
						modalityType,
						cursor.getString(2),
						cursor.getInt(3) == 1,
						cursor.getLong(4),
						cursor.getDouble(5),
						cursor.getDouble(6),
						cursor.getDouble(7),
						cursor.getLong(8),
						getStatisticEmissions(cursor.getLong(9)));

				modalityStatistics.add(statistic);
			}

			cursor.close();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		}

		return modalityStatistics;
	}

	/**
	 * Retrieves all regular trips that are stored in the database
	 * 
	 * @return The list of regular trips
	 */
	public synchronized List<SLRegularTrip> getRegularTrips() throws SQLiteException {

		List<SLRegularTrip> regularTrips = new ArrayList<SLRegularTrip>();

		SQLiteDatabase database = getDatabase();

		try {

			// Regular trips come most frequent first, by total_count.
			Cursor cursor = database.query("regulartrip", new String[] {
					"regulartrip.rowid, regulartrip.izone_id, regulartrip.name, regulartrip.weekday, regulartrip.departuretime, regulartrip.departuretime_sd, regulartrip.arrivaltime, regulartrip.total_count, regulartrip.traveltime, regulartrip.traveltime_sd, regulartrip.fastest_traveltime, regulartrip.weekday_pattern, regulartrip.dayhour_pattern, regulartrip.traveltime_pattern, regulartrip.routename, regulartrip.total_distance, regulartrip.last_changed, regulartrip.modality, regulartrip.via" },
					null, null, null, null, "regulartrip.total_count DESC");

			while (cursor.moveToNext()) {

				long rowId = cursor.getLong(0);
				long izoneId = cursor.getLong(1);

				RegularTrip trip = new RegularTrip(rowId, izoneId,
						cursor.getString(2),
						cursor.getInt(3),
						cursor.getLong(4),
						cursor.getLong(5),
						cursor.getLong(6),
						cursor.getLong(7),
						cursor.getLong(8),
						cursor.getLong(9),
						cursor.getLong(10),
						cursor.getString(11),
						cursor.getString(12),
						cursor.getString(13),
						cursor.getString(14),
						cursor.getDouble(15),
						cursor.getLong(16),
						ModalityType.fromInt(cursor.getInt(17)),
						cursor.getString(18));

				// Places are looked up by the local rowid, which is what storeRegularTrips wrote
				// into regulartripplaces.
				regularTrips.add(trip);

				// retrieve trip places for current regular trip
				trip.setPlaces(getRegularTripPlaces(database, rowId));
			}

			cursor.close();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		}

		return regularTrips;
	}

	/**
	 * Retrieves a RegularTrip object with the given remote server id
	 * 
	 * @param izoneId
	 *            the remote server id of the regular trip
	 * @return The regular trip
	 */
	public synchronized SLRegularTrip getRegularTrip(long izoneId) {

		SQLiteDatabase database = getDatabase();

		try {

			RegularTrip trip = null;

			Cursor cursor = database.query("regulartrip", new String[] {
					"regulartrip.rowid, regulartrip.izone_id, regulartrip.name, regulartrip.weekday, regulartrip.departuretime, regulartrip.departuretime_sd, regulartrip.arrivaltime, regulartrip.total_count, regulartrip.traveltime, regulartrip.traveltime_sd, regulartrip.fastest_traveltime, regulartrip.weekday_pattern, regulartrip.dayhour_pattern, regulartrip.traveltime_pattern, regulartrip.routename, regulartrip.total_distance, regulartrip.last_changed, regulartrip.modality, regulartrip.via" },
					"izone_id = ?", new String[]{String.valueOf(izoneId)}, null, null, null, null);

			// If several rows share the izone_id, the last one read wins. With no match the result
			// is null.
			while (cursor.moveToNext()) {

				long izoneId2 = cursor.getLong(1);
				long rowId = cursor.getLong(0);

				trip = new RegularTrip(rowId, izoneId2,
						cursor.getString(2),
						cursor.getInt(3),
						cursor.getLong(4),
						cursor.getLong(5),
						cursor.getLong(6),
						cursor.getLong(7),
						cursor.getLong(8),
						cursor.getLong(9),
						cursor.getLong(10),
						cursor.getString(11),
						cursor.getString(12),
						cursor.getString(13),
						cursor.getString(14),
						cursor.getDouble(15),
						cursor.getLong(16),
						ModalityType.fromInt(cursor.getInt(17)),
						cursor.getString(18));

				// retrieve trip places for current regular trip
				trip.setPlaces(getRegularTripPlaces(database, rowId));
			}

			cursor.close();

			return trip;

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		}
	}

	/**
	 * Retrieves the list of places associated to the given regular trip
	 * 
	 * @param database
	 * @param regularTripId
	 * @return The list of regular trip places
	 */
	private List<SLPersonalPlace> getRegularTripPlaces(SQLiteDatabase database, long regularTripId)
			throws SQLiteException {

		List<SLPersonalPlace> places = new ArrayList<SLPersonalPlace>();

		Cursor cursor = database.query(
				"regulartripplaces LEFT JOIN place ON regulartripplaces.place_id = place.izone_id",

				new String[] { "regulartripplaces.'order'", "place.rowid", "place.izone_id", "place.name",
						"place.type", "place.latitude", "place.longitude", "place.accuracy", "place.level",
						"place.last_changed", "place.stay_percentage", "place.stay_duration", "place.dayhourPattern",
						"place.weekdayPattern" },

				"regulartripplaces.regulartrip_id = ?",
				new String[] { String.valueOf(regularTripId) }, null, null,
				"regulartripplaces.'order' ASC");

		while (cursor.moveToNext()) {
			places.add(new PersonalPlace(cursor.getLong(1), cursor.getLong(2), cursor.getString(3),
					cursor.getString(4), cursor.getInt(8), cursor.getDouble(5), cursor.getDouble(6),
					cursor.getDouble(7), cursor.getLong(9), cursor.isNull(10) ? null : cursor.getDouble(10),
					cursor.isNull(11) ? null : cursor.getLong(11), cursor.getString(12), cursor.getString(13)));
		}

		cursor.close();
		return places;
	}

	/**
	 * Retrieves a badge with the given id from the database
	 * 
	 * @param izoneId
	 *            the remote server id of the badge to retrieve
	 * @return the badge or null
	 */
	private synchronized Badge getBadge(long izoneId) throws SQLiteException {

		Badge badge = null;

		Cursor cursor = this.getDatabase().query("badge", new String[] { "badge.rowid", "badge.izoneid",
				"badge.name", "badge.description", "badge.disabledimageurl", "badge.enabledimageurl" },
				"badge.izoneid= ?", new String[] { String.valueOf(izoneId) }, null, null, null);

		// If several rows share the izoneid, the last one read wins. With no match the result is
		// null.
		while (cursor.moveToNext()) {
			badge = new Badge(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5));
		}

		cursor.close();

		return badge;
	}

	/**
	 * Retrieves a medal with the given id from the database
	 * 
	 * @param izoneId
	 *            the remote server id of the medal to retrieve
	 * @return the medal or null
	 */
	private synchronized Medal getMedal(long izoneId) throws SQLiteException {

		Medal medal = null;

		Cursor cursor = this.getDatabase().query("medal", new String[] { "medal.rowid", "medal.izoneid",
				"medal.name", "medal.description", "medal.imageurl" }, "medal.izoneid= ?",
				new String[] { String.valueOf(izoneId) }, null, null, null);

		// If several rows share the izoneid, the last one read wins. With no match the result is
		// null.
		while (cursor.moveToNext()) {
			medal = new Medal(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3),
					cursor.getString(4));
		}

		cursor.close();

		return medal;
	}

	/**
	 * Retrieves a point type with the given id from the database
	 * 
	 * @param izoneId
	 *            the izone id of the point type to retrieve
	 * @return the point type or null
	 */
	private synchronized NamedPoint getPointType(long izoneId) throws SQLiteException {

		NamedPoint pointType = null;

		Cursor cursor = this.getDatabase().query("pointtype", new String[] { "pointtype.rowid",
				"pointtype.izoneid", "pointtype.name", "pointtype.description" }, "pointtype.izoneid= ?",
				new String[] { String.valueOf(izoneId) }, null, null, null);

		// If several rows share the izoneid, the last one read wins. With no match the result is
		// null.
		while (cursor.moveToNext()) {
			pointType = new NamedPoint(cursor.getLong(0), cursor.getLong(1), cursor.getString(2),
					cursor.getString(3));
		}

		cursor.close();

		return pointType;
	}

	/**
	 * Retrieves a Provider with the given id from the database
	 * 
	 * @param izoneId
	 *            the remote server id of the incentive provider to retrieve
	 * @return the provider or null
	 */
	private synchronized SLProvider getIncentiveProvider(long izoneId) throws SQLiteException {

		Provider provider = null;

		Cursor cursor = this.getDatabase().query("incentiveprovider", new String[] { "incentiveprovider.rowid",
				"incentiveprovider.izoneid", "incentiveprovider.name" }, "incentiveprovider.izoneid= ?",
				new String[] { String.valueOf(izoneId) }, null, null, null);

		// If several rows share the izoneid, the last one read wins. With no match the result is
		// null.
		while (cursor.moveToNext()) {
			provider = new Provider(cursor.getLong(0), cursor.getLong(1), cursor.getString(2));
		}

		cursor.close();

		return provider;
	}

	/** 
	 * Retrieves a list of incentive types given by incentive
	 * 
	 * @param incentiveId
	 *            the izoneId of the parent incentive
	 * @return the list of incentive types characterizing the incentive
	 */
	private synchronized List<SLIncentiveType> getIncentiveTypes(long incentiveId) throws SQLiteException {

		SQLiteDatabase database = this.getDatabase();
		List<SLIncentiveType> list = new ArrayList<SLIncentiveType>();

		Cursor cursor = database.query(
				"incentiveincentivetypes LEFT JOIN incentivetype ON incentiveincentivetypes.incentivetype_id = incentivetype.izoneid",

				new String[] { "incentivetype.rowid", "incentivetype.izoneid", "incentivetype.name",
						"incentivetype.description" },

				"incentiveincentivetypes.incentive_id= ?", 
				new String[] { String.valueOf(incentiveId) }, 
				null, null, null);

		while (cursor.moveToNext()) {

			list.add(new IncentiveType(
					cursor.getLong(0),
					cursor.getLong(1),
					cursor.getString(2),
					cursor.getString(3)));
		}

		cursor.close();

		return list;
	}

	/**
	 * This expects the 13-column projection used by getIncentives and getIncentive: 1 izoneid, 4
	 * enddate, 6 owner, 7 to 9 badge, medal and point type, 10 units, 11 unitType, 12 startdate.
	 * Each non-null reference runs its own lookup query.
	 */
	private Incentive readIncentive(Cursor cursor) {

		Reward reward = new Reward(
				UnitType.fromInt(cursor.getInt(11)),
				cursor.getDouble(10),
				cursor.isNull(9) ? null : getPointType(cursor.getLong(9)),
				cursor.isNull(8) ? null : getMedal(cursor.getLong(8)),
				cursor.isNull(7) ? null : getBadge(cursor.getLong(7)));

		return new Incentive(cursor.getLong(0),
				cursor.getLong(1),
				getIncentiveTypes(cursor.getLong(1)),
				reward,
				cursor.getString(3),
				cursor.getString(2),
				getIncentiveProvider(cursor.getLong(6)),
				cursor.getLong(12),
				cursor.getLong(4),
				cursor.getString(5),
				true);
	}

	/**
	 * Retrieves all active incentives from the database.
	 * 
	 * @return the list of active incentives
	 */
	public synchronized List<SLIncentive> getIncentives() throws SQLiteException {

		List<SLIncentive> list = new ArrayList<SLIncentive>();

		// Only rows with active = 1 are returned. Those are the incentives named in the last
		// catalog stored by storeCatalog.
		Cursor cursor = this.getDatabase().query("incentive", new String[] { "incentive.rowid", "incentive.izoneid",
				"incentive.name", "incentive.desciption", "incentive.enddate", "incentive.imageurl",
				"incentive.owner", "incentive.badge", "incentive.medal", "incentive.pointtype", "incentive.units",
				"incentive.unitType", "incentive.startdate" }, "incentive.active= 1", null, null, null, null);

		while (cursor.moveToNext()) {
			list.add(readIncentive(cursor));
		}

		cursor.close();

		return list;
	}

	/**
	 * Retrieves the incentive with the given izone id
	 * 
	 * @param izoneId
	 *            the izoneid of the incentive
	 * @return The incentive. null if the incentive does not exist
	 */
	private synchronized Incentive getIncentive(long izoneId) throws SQLiteException {

		SQLiteDatabase database = this.getDatabase();
		Incentive incentive = null;

		Cursor cursor = database.query("incentive", new String[] { "incentive.rowid", "incentive.izoneid",
				"incentive.name", "incentive.desciption", "incentive.enddate", "incentive.imageurl",
				"incentive.owner", "incentive.badge", "incentive.medal", "incentive.pointtype", "incentive.units",
				"incentive.unitType", "incentive.startdate" }, "incentive.izoneid= " + izoneId, null, null, null,
				null);

		while (cursor.moveToNext()) {
			incentive = readIncentive(cursor);
		}

		cursor.close();

		return incentive;
	}

	/**
	 * Retrieves the complete list of places from the local database
	 * 
	 * @param excludedLevels
	 *            the levels to exclude from the places
	 * @return A list of PersonalPlace objects
	 */
	public synchronized List<SLPersonalPlace> getPlaces(DecisionLevel[] excludedLevels) throws SQLiteException {

		SQLiteDatabase database = this.getDatabase();
		List<SLPersonalPlace> places = new ArrayList<SLPersonalPlace>();

		String selection = null;

		// A null or empty array means no filter. Two levels give "place.level NOT IN ( a, b)",
		// built from each level's getValue().
		if (excludedLevels != null && excludedLevels.length > 0) {

			StringBuilder sb = new StringBuilder();
			sb.append("place.level NOT IN ( ");

			for (int i = 0; i < excludedLevels.length; i++) {

				sb.append(excludedLevels[i].getValue());

				if (i < excludedLevels.length - 1) {
					sb.append(", ");
				}
			}

			sb.append(")");

			selection = sb.toString();
		}

		// Places are sorted by stay_percentage first and then by last_changed, both descending.
		Cursor cursor = database.query("place", new String[] { "place.rowid", "place.izone_id", "place.name",
				"place.type", "place.latitude", "place.longitude", "place.accuracy", "place.level",
				"place.last_changed", "place.stay_percentage", "place.stay_duration", "place.dayhourPattern",
				"place.weekdayPattern" }, selection, null, null, null,
				"place.stay_percentage DESC, place.last_changed DESC");

		// loop over query results
		while (cursor.moveToNext()) {
			places.add(new PersonalPlace(cursor.getLong(0), cursor.getLong(1), cursor.getString(2),
					cursor.getString(3), cursor.getInt(7), cursor.getDouble(4), cursor.getDouble(5),
					cursor.getDouble(6), cursor.getLong(8), cursor.isNull(9) ? null : cursor.getDouble(9),
					cursor.isNull(10) ? null : cursor.getLong(10), cursor.getString(11), cursor.getString(12)));
		}

		cursor.close();

		return places;
	}

	/**
	 * Renames a place in the local database
	 * 
	 * @param placeId
	 *            the id of the place to rename
	 * @param placeName
	 *            the new name of the place
	 * @return true if the new name was written, else false
	 */
	public synchronized boolean renamePlace(long placeId, String placeName) {

		SQLiteDatabase database = getDatabase();
		database.beginTransaction();

		try {

			ContentValues map = new ContentValues();
			map.put("name", placeName);

			// placeId is the local rowid, not the izone_id. The change commits and true is
			// returned only when a row changed; otherwise endTransaction rolls back.
			if (database.update("place", map, "rowid=" + placeId, null) > 0) {
				database.setTransactionSuccessful();
				return true;
			}

			else {
				DebugLog2.error("DatabaseManager", "renamePlace affected 0 rows - place not found");
			}

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		} finally {
			database.endTransaction();
		}

		return false;
	}

	/**
	 * Retypes a place in the local database
	 * 
	 * @param placeId
	 *            the id of the place to retype
	 * @param placeType
	 *            the new type of the place
	 * @return true if the new type was written, else false
	 */
	public synchronized boolean retypePlace(long placeId, String placeType) {

		SQLiteDatabase database = getDatabase();
		database.beginTransaction();

		try {

			ContentValues map = new ContentValues();
			map.put("type", placeType);

			// Same rule as renamePlace: a local rowid, and a commit only when a row changed.
			if (database.update("place", map, "rowid=" + placeId, null) > 0) {
				database.setTransactionSuccessful();
				return true;
			}

			else {
				DebugLog2.error("DatabaseManager", "retypePlace affected 0 rows - place not found");
			}

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		} finally {
			database.endTransaction();
		}

		return false;
	}

	/**
	 * Retrieves user properties for the current user
	 * 
	 * @param uncommittedOnly
	 *            whether only properties that still need to be uploaded are
	 *            returned
	 * @return A key/value map of user properties
	 */
	public synchronized Map<String, String> getUserProperties(boolean uncommittedOnly) {

		SQLiteDatabase database = getDatabase();

		Map<String, String> map = new HashMap<String, String>();

		// upload = 1 marks a property that has not been sent yet.
		Cursor cursor = database.query("userproperties", new String[] { "userproperties.key",
				"userproperties.value" }, uncommittedOnly ? "userproperties.upload= 1" : null, null,
				null, null, null);

		while (cursor.moveToNext()) {
			map.put(cursor.getString(0), cursor.getString(1));
		}

		cursor.close();

		return map;
	}

	/**
	 * Marks a number of user properties as committed to the server
	 * 
	 * @param properties
	 */
	public synchronized void markUserPropertiesUploaded(Map<String, String> properties) {

		SQLiteDatabase database = getDatabase();
		database.beginTransaction();

		try {

			DebugLog2.debug("DatabaseManager", "Marking user properties as uploaded...");

			int affected = 0;

			// Only the keys are used. Every matching row gets upload = 0, whatever its value is
			// now.
			for (String key : properties.keySet()) {

				ContentValues map = new ContentValues();
				map.put("upload", 0);

				affected += database.update("userproperties", map, "key=?", new String[] { key });
			}

			DebugLog2.debug("DatabaseManager", "Affected " + affected + " rows");
			database.setTransactionSuccessful();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Replaces all user properties
	 * 
	 * @param map
	 *            the key/value map of user properties
	 * @param uploaded
	 *            the value of the upload flag of the stored properties
	 */
	public synchronized void replaceUserProperties(Map<String, String> map, boolean uploaded) {

		SQLiteDatabase database = getDatabase();
		database.beginTransaction();

		try {

			DebugLog2.debug("DatabaseManager", "Replacing user properties...");

			// 1. remove old settings
			int affected = database.delete("userproperties", null, null);

			DebugLog2.debug("DatabaseManager", "Delete affected " + affected + " rows");

			// 2. insert values using key/value pairs
			int count = 0;

			for (Map.Entry<String, String> entry : map.entrySet()) {
				ContentValues values = new ContentValues();
				values.put("key", entry.getKey());
				values.put("value", entry.getValue());
				values.put("upload", uploaded ? 1 : 0);

				// insert returns -1 on failure instead of throwing. Only successful inserts are
				// counted, but the transaction commits either way.
				if (database.insert("userproperties", null, values) >= 0) {
					count++;
				}
			}

			DebugLog2.debug("DatabaseManager", "Inserted " + count + " rows");
			database.setTransactionSuccessful();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		} finally {
			database.endTransaction();
		}
	}

	@SuppressWarnings("resource")
	public synchronized long insertLog(long timestamp, String event, String details) throws SQLiteException {

		SQLiteDatabase database = getDatabase();
		database.beginTransaction();

		try {

			ContentValues map = new ContentValues();
			map.put("timestamp", timestamp);
			map.put("message", event);
			map.put("description", details);

			long id = database.insert("logs", null, map);

			database.setTransactionSuccessful();

			return id;

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * @param limit
	 *            the maximum number of log events to be returned
	 * @return a list of Annotation objects
	 */
	public synchronized List<Annotation> getLogs(int limit) throws SQLiteException {

		SQLiteDatabase database = getDatabase();

		List<Annotation> events = new ArrayList<Annotation>();

		try {

			// Logs come oldest first, so a limit returns the earliest events.
			Cursor cursor = database.query("logs", new String[] { "rowid", "timestamp", "description", "message" },
					null, null, null, null, "logs.timestamp ASC", limit > 0 ? String.valueOf(limit) : null);

			while (cursor.moveToNext()) {
				Annotation event = new Annotation(cursor.getLong(0), cursor.getLong(1), cursor.getString(3),
						cursor.getString(2));

				events.add(event);
			}

			cursor.close();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		}

		return events;
	}

	/**
	 * Deletes a list of log events from the local database
	 * 
	 * @param events
	 *            the list of events to be deleted
	 */
	public synchronized void deleteLogs(List<Annotation> events) {

		if (events != null) {

			SQLiteDatabase database = getDatabase();
			database.beginTransaction();

			try {
				int count = 0;

				for (int i = 0; i < events.size(); i++) {
					count += database.delete("logs", "rowid=" + events.get(i).getId(), null);
				}

				if (count == events.size()) {
					DebugLog2.info("DatabaseManager", "Deleted " + count + " log events from table " + "logs");
				}

				else {
					DebugLog2.warn("DatabaseManager", "Delete affected " + count + " rows; expected " + events.size());
				}

				database.setTransactionSuccessful();

			} catch (SQLiteException ex) {
				resetDatabase(ex);
				throw ex;
			} finally {
				database.endTransaction();
			}
		}
	}

	/**
	 * Stores the incentives given in an AwardOverview object
	 * 
	 * @param database
	 *            the database object
	 * @param overview
	 *            the awards overview object
	 * @param active
	 *            the active status to give to the incentives
	 */
	private synchronized void storeIncentives(SQLiteDatabase database, AwardOverview overview, int active) {

		Incentive incentive;

		// This opens no transaction of its own. Both callers run it inside theirs, so each
		// incentive's delete and re-insert commit together.
		for (SLIncentive inc : overview.getIncentives()) {

			int isActive = active;

			// if we don't know about activation status, we use previous one
			if (active == 0) {

				// The previous status must be read before the delete below removes the row. If
				// this lookup ran after the delete it would find nothing and always store 0.
				incentive = getIncentive(inc.getId());
				// readIncentive always builds an enabled incentive. So any incentive already in
				// the table is stored again with active = 1, and only an incentive seen for the
				// first time gets 0.
				isActive = incentive != null ? incentive.isEnabled() ? 1 : 0 : 0;
			}

			SLReward reward = inc.getReward();

			// The incentive row and its type links are replaced, not updated. A type dropped on
			// the server therefore also disappears from incentiveincentivetypes.
			database.delete("incentive", "izoneid = " + inc.getId(), null);

			database.delete("incentiveincentivetypes", "incentive_id = " + inc.getId(), null);

			ContentValues values = new ContentValues();
			values.put("izoneid", inc.getId());
			values.put("name", inc.getName());
			values.put("desciption", inc.getDesc());
			values.put("enddate", inc.getEndDate());
			values.put("imageurl", inc.getImageURL());
			values.put("owner", inc.getOwner().getId());

			if (reward.getBadge() != null) {
				values.put("badge", reward.getBadge().getId());
			}

			if (reward.getMedal() != null) {
				values.put("medal", reward.getMedal().getId());
			}

			if (reward.getPointType() != null) {
				values.put("pointtype", reward.getPointType().getId());
			}

			values.put("units", reward.getUnits());
			values.put("unitType", reward.getUnitType().getValue());
			values.put("startdate", inc.getStartDate());
			values.put("active", isActive);

			database.insert("incentive", null, values);

			List<SLIncentiveType> incTypes = inc.getIncentiveTypes();

			for (SLIncentiveType incType : incTypes) {

				values.clear();
				values.put("incentive_id", inc.getId());
				values.put("incentivetype_id", incType.getId());

				database.insert("incentiveincentivetypes", null, values);
			}
		}
	}

	/**
	 * Stores incentives, badges, providers, incentive types, medals and point
	 * types into the database
	 * 
	 * @param overview
	 *            the awards overview
	 */
	public synchronized void storeCatalog(AwardOverview overview) {

		SQLiteDatabase database = getDatabase();
		database.beginTransaction();

		try {
			// 1 - disable incentives
			ContentValues values = new ContentValues();
			values.put("active", 0);

			// Every incentive is deactivated first. storeIncentives(…, 1) then reactivates only
			// the ones in this overview, so incentives dropped from the catalog stay at active =
			// 0. The next storeAwards deletes exactly those rows.
			database.update("incentive", values, null, null);

			// 2 - replace badges
			for (SLBadge badge : overview.getBadges()) {

				// Each catalog item is replaced by delete and insert, keyed on izoneid, so a
				// repeated catalog does not add duplicate rows.
				database.delete("badge", "izoneid = " + badge.getId(), null);

				values.clear();
				values.put("izoneid", badge.getId());
				values.put("name", badge.getName());
				values.put("description", badge.getDesc());
				values.put("disabledimageurl", badge.getDisabledImageURL());
				values.put("enabledimageurl", badge.getEnabledImageURL());

				database.insert("badge", null, values);
			}

			// 3 - replace incentive providers
			for (SLProvider provider : overview.getIncentiveProviders()) {

				database.delete("incentiveprovider", "izoneid = " + provider.getId(), null);

				values.clear();
				values.put("izoneid", provider.getId());
				values.put("name", provider.getName());

				database.insert("incentiveprovider", null, values);
			}

			// 4 - replace incentive types
			for (IncentiveType incType : overview.getIncentiveTypes()) {

				database.delete("incentivetype", "izoneid = " + incType.getId(), null);

				values.clear();
				values.put("izoneid", incType.getId());
				values.put("name", incType.getName());
				values.put("description", incType.getDescription());

				database.insert("incentivetype", null, values);
			}

			// 5 - replace medals
			for (Medal medal : overview.getMedals()) {

				database.delete("medal", "izoneid = " + medal.getId(), null);

				values.clear();
				values.put("izoneid", medal.getId());
				values.put("name", medal.getName());
				values.put("description", medal.getDescription());
				values.put("imageurl", medal.getImageURL());

				database.insert("medal", null, values);
			}

			// 6 - replace point types
			for (NamedPoint pointtype : overview.getPointTypes()) {

				database.delete("pointtype", "izoneid = " + pointtype.getId(), null);

				values.clear();
				values.put("izoneid", pointtype.getId());
				values.put("name", pointtype.getName());
				values.put("description", pointtype.getDescription());

				database.insert("pointtype", null, values);
			}

			// 7 - store incentives
			storeIncentives(database, overview, 1);

			database.setTransactionSuccessful();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Stores awards into the database
	 * 
	 * @param overview
	 *            the awards overview
	 */
	public synchronized void storeAwards(AwardOverview overview) {

		SQLiteDatabase database = getDatabase();
		database.beginTransaction();

		try {

			// The deletes below run before storeIncentives(…, 0). An incentive that storeCatalog
			// left inactive is therefore already gone when its previous status is looked up, and
			// it comes back with active = 0.
			ContentValues values = new ContentValues();
			values.put("active", 0);

			// 1 - clear all inactive incentives
			database.delete("incentive", "active = 0", null);

			// 2 - clear awards summary
			database.delete("awardssummary", null, null);

			// 3 - clear awards
			database.delete("awards", null, null);

			// 4 - clear awards trips
			database.delete("awardstrip", null, null);

			// 5 - clear spent awards summary
			database.delete("spentawardssummary", null, null);

			// 6 - clear spent awards
			database.delete("spentawards", null, null);

			// 7 - store incentives
			storeIncentives(database, overview, 0);

			// 8 - store awards summary
			for (SLAward award : overview.getAwardsSummaries()) {

				values.clear();

				if (award.getBadge() != null) {
					values.put("badge", award.getBadge().getId());
				}

				if (award.getMedal() != null) {
					values.put("medal", award.getMedal().getId());
				}

				if (award.getPointType() != null) {
					values.put("pointtype", award.getPointType().getId());
				}

				values.put("units", award.getUnits());
				values.put("unitType", award.getUnitType().getValue());

				database.insert("awardssummary", null, values);
			}

			// 9 - store award items
			for (SLAward award : overview.getAwards()) {

				values.clear();
				values.put("izoneid", award.getId());

				if (award.getBadge() != null) {
					values.put("badge", award.getBadge().getId());
				}

				if (award.getMedal() != null) {
					values.put("medal", award.getMedal().getId());
				}

				if (award.getPointType() != null) {
					values.put("pointtype", award.getPointType().getId());
				}

				values.put("units", award.getUnits());
				values.put("unitType", award.getUnitType().getValue());
				values.put("incentive", award.getIncentive().getId());
				values.put("timestamp", award.getTimestamp());
				values.put("reason", award.getReason());

				// Only an Award carries a user. Every item in getAwards() must be one, or the cast
				// throws.
				if (((Award) award).getUser() != null) {
					values.put("user", ((Award) award).getUser().getId());
				}

				database.insert("awards", null, values);

				// 10 - store award trips
				for (SLMeasurement trip : award.getTrips()) {

					values.clear();
					values.put("award_id", award.getId());
					values.put("trip_id", trip.getId());

					database.insert("awardstrip", null, values);
				}
			}

			// store spent awards
			for (SLSpentAward award : overview.getSpentAwardsSummaries()) {

				values.clear();

				if (award.getBadge() != null) {
					values.put("badge", award.getBadge().getId());
				}

				if (award.getMedal() != null) {
					values.put("medal", award.getMedal().getId());
				}

				if (award.getPointType() != null) {
					values.put("pointtype", award.getPointType().getId());
				}

				values.put("units", award.getUnits());
				values.put("unitType", award.getUnitType().getValue());

				database.insert("spentawardssummary", null, values);
			}

			for (SLSpentAward award : overview.getSpentAwards()) {

				values.clear();
				values.put("izoneid", award.getId());

				if (award.getBadge() != null) {
					values.put("badge", award.getBadge().getId());
				}

				if (award.getMedal() != null) {
					values.put("medal", award.getMedal().getId());
				}

				if (award.getPointType() != null) {
					values.put("pointtype", award.getPointType().getId());
				}

				values.put("units", award.getUnits());
				values.put("unitType", award.getUnitType().getValue());
				values.put("timestamp", award.getTimestamp());
				values.put("description", award.getDescription());
				values.put("externalreference", award.getExternalReference());

				// Only a SpentAward2 carries a user. Every item in getSpentAwards() must be one,
				// or the cast throws.
				if (((SpentAward2) award).getUser() != null) {
					values.put("user", ((SpentAward2) award).getUser().getId());
				}

				database.insert("spentawards", null, values);
			}

			database.setTransactionSuccessful();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Gets all trip measurement objects for the given award
	 * 
	 * @param awardUploadId
	 *            the award izone id
	 * @return A list of trip measurements
	 */
	private List<SLMeasurement> getAwardTrips(long awardUploadId) {

		SQLiteDatabase database = getDatabase();
		List<SLMeasurement> trips = new ArrayList<SLMeasurement>();

		Cursor cursor = database.query("awardstrip", new String[] { "awardstrip.rowid", "awardstrip.award_id",
				"awardstrip.trip_id" }, "awardstrip.award_id= " + awardUploadId, null, null, null, null);

		while (cursor.moveToNext()) {

			// Each trip carries only the awardstrip rowid and the trip id; no trip fields are
			// loaded.
			TripMeasurement trip = new TripMeasurement(cursor.getLong(0), cursor.getLong(2));

			trips.add(trip);
		}

		cursor.close();

		return trips;
	}

	/**
	 * Retrieves all awards that are stored locally
	 * 
	 * @return the list of awards objects
	 */
	public synchronized List<SLAward> getAwards() throws SQLiteException {

		List<SLAward> awards = new ArrayList<SLAward>();

		Cursor cursor = this.getDatabase().query("awards", new String[] { "awards.rowid", "awards.izoneid",
				"awards.incentive", "awards.reason", "awards.timestamp", "awards.units", "awards.unitType",
				"awards.badge", "awards.medal", "awards.pointtype" }, null, null, null, null, null);

		Incentive incentive;
		// Incentives are cached per call, keyed by id. A missing incentive caches null, which
		// get() cannot tell from a miss, so it is looked up again on every row that refers to it.
		Map<Long, Incentive> incentiveCache = new HashMap<Long, Incentive>();

		while (cursor.moveToNext()) {

			long incentiveId = cursor.getLong(2);

			// 1 - retrieve incentive
			incentive = incentiveCache.get(incentiveId);

			if (incentive == null) {

				incentive = getIncentive(incentiveId);
				incentiveCache.put(incentiveId, incentive);
			}

			// The trips are fetched by the award's server id (column 1), which storeAwards wrote
			// into awardstrip.award_id.
			Award award = new Award(cursor.getLong(1),
					cursor.getLong(4),
					incentive,
					cursor.getString(3),
					getAwardTrips(cursor.getLong(1)),
					null,
					cursor.getDouble(5),
					UnitType.fromInt(cursor.getInt(6)),
					cursor.isNull(9) ? null : getPointType(cursor.getLong(9)),
					cursor.isNull(7) ? null : getBadge(cursor.getLong(7)),
					cursor.isNull(8) ? null : getMedal(cursor.getLong(8)));

			awards.add(award);
		}

		cursor.close();

		return awards;
	}

	/**
	 * Retrieves the awards summary
	 * 
	 * @return The awards summary
	 */
	public synchronized List<SLAward> getAwardsSummary() throws SQLiteException {

		List<SLAward> awards = new ArrayList<SLAward>();

		Cursor cursor = this.getDatabase().query("awardssummary", new String[] { "awardssummary.rowid",
				"awardssummary.units", "awardssummary.unitType", "awardssummary.badge", "awardssummary.medal",
				"awardssummary.pointtype" }, null, null, null, null, null);

		while (cursor.moveToNext()) {

			// Summary rows store no ids, incentive, reason or trips, so zeros and nulls fill those
			// fields.
			Award award = new Award(
					(long) 0,
					(long) 0, null, null, null, null,
					cursor.getDouble(1),
					UnitType.fromInt(cursor.getInt(2)),
					cursor.isNull(5) ? null : getPointType(cursor.getLong(5)),
					cursor.isNull(3) ? null : getBadge(cursor.getLong(3)),
					cursor.isNull(4) ? null : getMedal(cursor.getLong(4)));

			awards.add(award);
		}

		cursor.close();

		return awards;
	}

	/**
	 * Finds the row id of the trip starting at the given timestamp
	 * 
	 * @param timestamp
	 *            the time stamp of the current trip
	 * @return the row id of the trip or 0 if no trip could be found
	 */
	public synchronized long findTripIdByTimestamp(long timestamp) {

		SQLiteDatabase database = getDatabase();

		try {

			long rowId = 0;

			// Returns 0 when no trip starts at this timestamp. If several do, LIMIT 1 keeps the
			// first SQLite returns.
			Cursor cursor = database.query("trip", new String[] { "trip.rowid", "trip.timestamp" },
					"timestamp=" + timestamp, null, null, null, null, "1");

			while (cursor.moveToNext()) {
				rowId = cursor.getLong(0);
			}

			cursor.close();

			return rowId;

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		}
	}

	/**
	 * Finds the row id of the trip with the given remote server id
	 * 
	 * @param izoneId
	 *            the remote server id of the trip
	 * @return the row id of the trip or -1 if no trip could be found
	 */
	public synchronized long findTripIdByIzoneId(long izoneId) {

		SQLiteDatabase database = getDatabase();

		try {

			long rowId = -1;

			// Unlike findTripIdByTimestamp, the "not found" value here is -1.
			Cursor cursor = database.query("trip", new String[] { "trip.rowid", "trip.izone_id" },
					"izone_id=" + izoneId, null, null, null, null, "1");

			while (cursor.moveToNext()) {
				rowId = cursor.getLong(0);
			}

			cursor.close();

			return rowId;

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		}
	}

	/**
	 * Inserts a new feedback item into the database
	 * 
	 * @param feedback
	 *            the feedback item
	 */
	public synchronized void insertFeedback(NamedReference feedback) {

		SQLiteDatabase database = getDatabase();
		database.beginTransaction();

		try {

			ContentValues values = new ContentValues();
			values.put("item", feedback.getName());
			// item_id is left out when there is no parent, which stores NULL. getFeedback turns
			// that back into a null parent id.
			if (feedback.getParentId() != null)
				values.put("item_id", feedback.getParentId());
			values.put("feedback", feedback.getCode());

			database.insert("feedback", null, values);
			database.setTransactionSuccessful();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Retrieves all feedback items in the database
	 * 
	 * @return the list of feedback items
	 */
	public synchronized List<NamedReference> getFeedback() throws SQLiteException {

		SQLiteDatabase database = getDatabase();
		List<NamedReference> feedback = new ArrayList<NamedReference>();

		try {

			Cursor cursor = database.query("feedback", new String[] { "rowid", "item", "item_id", "feedback" }, null,
					null, null, null, null, null);

			// loop over query results
			while (cursor.moveToNext()) {

				// A NULL item_id must stay null here; getLong would read it as a number.
				Long parent_id = null;
				if (!cursor.isNull(2)) {
					parent_id = cursor.getLong(2);
				}

				NamedReference item = new NamedReference(cursor.getLong(0), cursor.getString(1), parent_id,
						cursor.getString(3));

				feedback.add(item);
			}

			cursor.close();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		}

		return feedback;
	}

	/**
	 * Deletes a feedback item from the local database
	 * 
	 * @param item
	 *            the feedback item
	 */
	public synchronized void deleteFeedback(NamedReference item) {

		if (item != null) {

			SQLiteDatabase database = getDatabase();
			database.beginTransaction();

			try {

				int count = database.delete("feedback", "rowid=" + item.getId(), null);

				DebugLog2.info("DatabaseManager", "Deleted " + count + " feedback items from table " + "feedback");

				database.setTransactionSuccessful();

			} catch (SQLiteException ex) {
				resetDatabase(ex);
				throw ex;
			} finally {
				database.endTransaction();
			}
		}
	}

	/**
	 * Deletes all items inside the tables
	 */
	public synchronized void clearAll() {

		SQLiteDatabase database = getDatabase();
		database.beginTransaction();

		try {

			// Everything is emptied in one transaction, so either all listed tables are cleared or
			// none are.
			database.delete("feedback", null, null);
			database.delete("power", null, null);
			database.delete("logs", null, null);
			database.delete("regulartripplaces", null, null);
			database.delete("tripplaces", null, null);
			database.delete("spentawardssummary", null, null);
			database.delete("place", null, null);
			database.delete("trip", null, null);
			database.delete("regulartrip", null, null);
			database.delete("location", null, null);
			database.delete("emission", null, null);
			database.delete("modalitystatistic", null, null);
			database.delete("mobilityprofile", null, null);
			database.delete("segmentlocation", null, null);
			database.delete("incentive", null, null);
			database.delete("incentiveincentivetypes", null, null);
			database.delete("incentivetype", null, null);
			database.delete("badge", null, null);
			database.delete("medal", null, null);
			database.delete("pointtype", null, null);
			database.delete("incentiveprovider", null, null);
			database.delete("awards", null, null);
			database.delete("awardstrip", null, null);
			database.delete("awardssummary", null, null);
			database.delete("spentawards", null, null);
			database.delete("userproperties", null, null);
			database.delete("sensingevent", null, null);

			database.setTransactionSuccessful();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		} finally {
			database.endTransaction();
		}
	}

	@SuppressWarnings("resource")
	public synchronized long insertSensingEvent(long timestamp, long timezone, boolean sensing, boolean manual,
			String measurementType, String stateName, String stateValue) throws SQLiteException {

		SQLiteDatabase database = getDatabase();
		database.beginTransaction();

		try {

			ContentValues map = new ContentValues();
			map.put("timestamp", timestamp);
			map.put("timezone", timezone);
			map.put("sensing", sensing ? 1 : 0);
			map.put("manual", manual ? 1 : 0);
			map.put("measurementtype", measurementType);
			map.put("statename", stateName);
			map.put("statevalue", stateValue);

			long id = database.insert("sensingevent", null, map);

			database.setTransactionSuccessful();
			return id;

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * @param limit
	 *            the maximum number of events to be returned
	 * @return a list of SensingEvent objects
	 */
	public synchronized List<SensingEventRecord> getSensingEvents(int limit) throws SQLiteException {

		SQLiteDatabase database = getDatabase();
		List<SensingEventRecord> events = new ArrayList<SensingEventRecord>();

		try {

			Cursor cursor = database.query("sensingevent", new String[] { "rowid", "timestamp", "timezone",
					"sensing", "manual", "measurementtype", "statename", "statevalue" }, null, null, null, null, null,
					limit > 0 ? String.valueOf(limit) : null);

			while (cursor.moveToNext()) {

				// 0 reads as false and any other stored value as true.
				SensingEventRecord event = new SensingEventRecord(
						cursor.getLong(0),
						cursor.getLong(1),
						cursor.getLong(2),
						cursor.getInt(3) == 0 ? false : true,
								cursor.getInt(4) == 0 ? false : true,
										cursor.getString(5),
										cursor.getString(6),
										cursor.getString(7));

				events.add(event);
			}

			cursor.close();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		}

		return events;
	}

	/**
	 * Deletes a list of sensing events from the local database
	 * 
	 * @param events
	 *            the list of events to be deleted
	 */
	public synchronized void deleteSensingEvents(List<SensingEventRecord> events) {

		if (events != null) {

			SQLiteDatabase database = getDatabase();
			database.beginTransaction();

			try {
				int count = 0;

				for (int i = 0; i < events.size(); i++) {
					count += database.delete("sensingevent", "rowid=" + events.get(i).getRowId(), null);
				}

				if (count == events.size()) {
					DebugLog2.info("DatabaseManager",
							"Deleted " + count + " sensing events from table " + "sensingevent");
				}

				else {
					DebugLog2.warn("DatabaseManager", "Delete affected " + count + " rows; expected "
							+ events.size());
				}

				database.setTransactionSuccessful();

			} catch (SQLiteException ex) {
				resetDatabase(ex);
				throw ex;
			} finally {
				database.endTransaction();
			}
		}
	}

	public synchronized void deleteOldLogs() {

		SQLiteDatabase database = getDatabase();
		database.beginTransaction();

		try {

			// 14 × 24 × 60 × 60 × 1000 = 1,209,600,000. That is below the int maximum of
			// 2,147,483,647, so the int product is exact before it is subtracted from the long
			// time.
			database.delete("logs",
					"timestamp < " + (System.currentTimeMillis() - 14 * 24 * 60 * 60 * 1000), null);
			database.setTransactionSuccessful();

		} catch (SQLiteException ex) {
			resetDatabase(ex);
			throw ex;
		} finally {
			database.endTransaction();
		}
	}
}
