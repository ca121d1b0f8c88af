/*
 * Writes each kind of record the service keeps — locations, trips, power readings, sensing events,
 * logs, user properties and feedback — into the shared database, reads it back, and where an
 * upload applies, turns it into JSON with JsonSerializer. The assertions pin down the JSON shape:
 * millisecond times and time zones become seconds, and the values of a reading sit in a nested
 * reading object. The database instance is closed after each test, so every test starts from an
 * empty store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.location.Location;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.lanbetec.movesmarter.measurement.domain.Annotation;
import nl.lanbetec.movesmarter.measurement.domain.BasicReading;
import nl.lanbetec.movesmarter.measurement.domain.NamedReference;
import nl.lanbetec.movesmarter.measurement.domain.SLMeasurement;
import nl.lanbetec.movesmarter.measurement.domain.SensingEventRecord;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.DecisionLevel;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityRole;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityType;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.TravelObjectiveType;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.TripType;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the service records on the device goes into the store and comes out as the JSON the
 * uploader sends.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

  private final DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());

  @After
  public void close() {
    db.close();
  }

  @Test
  public void locationIsStoredLoadedSerializedAndDeleted() throws Exception {
    Location fix = new Location("gps");
    fix.setLatitude(52.09);
    fix.setLongitude(5.12);
    fix.setAccuracy(8f);
    fix.setBearing(90f);
    // The fix is wrapped in ActivityAware before storing. Its time of 1500000 ms and time zone
    // offset of 3600000 ms become 1500 and 3600 seconds in the JSON.
    db.insertLocation(1500000L, 3600000L, new ActivityAware(fix));

    List<SLMeasurement> locations = db.loadLocations(false, 0);
    assertEquals(1, locations.size());
    JSONObject json = JsonSerializer.toJson(locations.get(0));
    assertEquals(1500, json.getLong("time"));
    assertEquals(3600, json.getLong("timezone"));
    // Bearing is written at the top level, while latitude and accuracy are inside the reading
    // object.
    assertEquals(90.0, json.getDouble("bearing"), 0.001);
    JSONObject reading = json.getJSONObject("reading");
    assertEquals(52.09, reading.getDouble("latitude"), 1e-9);
    assertEquals(8.0, reading.getDouble("accuracy"), 0.001);

    // Deleted by kind; the following load with its first flag set must also come back empty.
    db.deleteMeasurements(locations, "location");
    assertTrue(db.loadLocations(true, 0).isEmpty());
  }

  @Test
  public void detectedTripIsLoadedAsEnrouteTripAndSerialized() throws Exception {
    db.insertTrip(1000000L, 0L, 1600000L, 3000.0, TripType.ENROUTE, ModalityType.BIKE, DecisionLevel.AUTOMATIC,
        ModalityRole.DRIVER, TravelObjectiveType.GOING_TO_WORK);
    db.insertTrip(2000000L, 0L, 2600000L, 10.0, TripType.STATIC, ModalityType.UNKNOWN, DecisionLevel.NONE,
        ModalityRole.UNKNOWN, TravelObjectiveType.UNKNOWN);

    // Only the en-route trip is returned with these flags; the static trip inserted next to it is
    // left out.
    List<SLMeasurement> trips = db.loadTrips(false, true, true, 0);
    assertEquals(1, trips.size());
    JSONObject json = JsonSerializer.toJson(trips.get(0));
    assertEquals(1000, json.getLong("time"));
    // Start 1000000 ms and end 1600000 ms give a time of 1000 s and a validity of 600 s.
    assertEquals(600, json.getLong("validity"));
    JSONObject reading = json.getJSONObject("reading");
    assertEquals(ModalityType.BIKE.getValue(), reading.getInt("tripModality"));
    assertEquals(TravelObjectiveType.GOING_TO_WORK.getValue(), reading.getInt("tripMainObjective"));
    // 3000 m over 600 s gives an average speed of 5 m/s.
    assertEquals(5.0, reading.getDouble("averageSpeed"), 1e-9);
    assertEquals(0, reading.getJSONArray("tripPlaces").length());
  }

  @Test
  public void powerReadingIsStoredAndSerialized() throws Exception {
    db.insertPower(5000L, 0L, 81, 2);

    List<BasicReading> readings = db.loadPowerMeasurements(false, 0);
    assertEquals(1, readings.size());
    JSONObject json = JsonSerializer.toJson(readings.get(0));
    // 5000 ms becomes 5 s.
    assertEquals(5, json.getLong("time"));
    assertEquals(81, json.getJSONObject("reading").getInt("batteryPercentage"));
    assertEquals(2, json.getJSONObject("reading").getInt("source"));
  }

  @Test
  public void sensingEventIsStoredSerializedAndDeleted() throws Exception {
    db.insertSensingEvent(7000L, 3600000L, true, false, "Trip sensing", null, null);

    List<SensingEventRecord> events = db.loadSensingEvents(0);
    assertEquals(1, events.size());
    JSONObject json = JsonSerializer.toJson(events.get(0));
    assertEquals(7, json.getLong("time"));
    assertEquals(3600, json.getLong("timezone"));
    assertTrue(json.getJSONObject("reading").getBoolean("isSensing"));
    assertFalse(json.getJSONObject("reading").getBoolean("isManual"));
    assertEquals("Trip sensing", json.getJSONObject("reading").getString("measurementType"));

    db.deleteSensingEvents(events);
    assertTrue(db.loadSensingEvents(0).isEmpty());
  }

  @Test
  public void logsOlderThanTwoWeeksAreDeletedAndTheRestSerialized() throws Exception {
    long now = System.currentTimeMillis();
    // Fifteen days old, which is past the two-week cutoff that deleteOldLogs applies.
    db.insertLog(now - 15L * 24 * 60 * 60 * 1000, "old", null);
    db.insertLog(now, "Failed to upload", "stack trace");

    db.deleteOldLogs();
    List<Annotation> logs = db.loadLogs(0);
    assertEquals(1, logs.size());
    JSONObject json = JsonSerializer.toJson(logs.get(0));
    assertEquals("Failed to upload", json.getString("message"));
    // The log text is written as message and its detail as description.
    assertEquals("stack trace", json.getString("description"));

    db.deleteLogs(logs);
    assertTrue(db.loadLogs(0).isEmpty());
  }

  @Test
  public void userPropertiesAreReplacedAndMarkedUploaded() {
    Map<String, String> properties = new HashMap<String, String>();
    properties.put("gender", "f");
    properties.put("age", "42");
    db.replaceUserProperties(properties, true);
    // With the flag true, both properties are listed as waiting for upload.
    assertEquals(properties, db.loadUserProperties(true));

    // Marking a property as uploaded goes by key: "age" is marked even though the value given
    // differs from the stored one.
    db.markUserPropertiesUploaded(Collections.singletonMap("age", "ignored"));
    assertEquals(Collections.singletonMap("gender", "f"), db.loadUserProperties(true));
    // Uploaded properties stay stored; they disappear only from the waiting list.
    assertEquals(properties, db.loadUserProperties(false));
  }

  @Test
  public void feedbackIsStoredLoadedAndDeleted() {
    db.insertFeedback(new NamedReference(null, "trip", 12L, "wrong modality"));
    db.insertFeedback(new NamedReference(null, "app", null, "nice"));

    List<NamedReference> feedback = db.loadFeedback();
    assertEquals(2, feedback.size());
    // Feedback loads in insertion order, and the parent id and code are kept as given.
    assertEquals(Long.valueOf(12L), feedback.get(0).getParentId());
    assertEquals("wrong modality", feedback.get(0).getCode());
    // Feedback with no parent loads with a null parent id.
    assertNull(feedback.get(1).getParentId());

    db.deleteFeedback(feedback.get(0));
    // Deleting the first entry leaves only the app feedback.
    assertEquals("nice", db.loadFeedback().get(0).getCode());
  }

  @Test
  public void serializerRefusesAClassWithoutProducer() {
    try {
      JsonSerializer.toJson(new NamedReference(1L, "trip", null, "x"));
      fail();
    } catch (JSONException e) {
      // A class with no JSON producer makes toJson throw a JSONException whose message names that
      // class.
      assertTrue(e.getMessage().contains("NamedReference"));
    }
  }
}
