/*
 * Builds the location collector, its observable sensor source and their listener by hand, then
 * feeds them simulated fixes, activity recognition results, alarms and broadcasts. Robolectric's
 * main looper is paused, so posted work runs only when a test idles it, and later() also advances
 * the clock that fixes are stamped with. Each test then reads the shared database, or the
 * collector's current trip, to see which locations, trips and power rows resulted. The database
 * instance is closed after each test, so the next test starts empty.
 */
package nl.lanbetec.movesmarter.measurement.sensor.impl;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nl.lanbetec.movesmarter.measurement.domain.PowerReading;
import nl.lanbetec.movesmarter.measurement.domain.SLMeasurement;
import nl.lanbetec.movesmarter.measurement.domain.SLTrip;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityType;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.TripType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;

import unnamed.DatabaseManager;
import unnamed.DebugLogger;
import unnamed.HandlerScheduler;
import unnamed.LocationCollector;
import unnamed.LocationCollector.CurrentTripInfo;
import unnamed.ObservableSource;
import unnamed.SystemTimeClock;
import unnamed.TripDetectionListener;
import unnamed.TripRecorder;

/**
 * Sensor readings become stored locations, trips and battery readings. The app's own classes are
 * instrumented, so that their clock is Robolectric's and a test can let minutes pass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"unnamed", "nl.lanbetec.movesmarter.measurement"})
public class SensingTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
  // The preferences file the measurement service uses, written out by name. Settings put here are
  // read by the collector and its sensors.
  private final SharedPreferences prefs = app.getSharedPreferences("nl.lanbetec.movesmarter.measurement.MeasurementService", Context.MODE_PRIVATE);
  private final DatabaseManager db = DatabaseManager.getInstance(app);
  // Collects every trip notification in order; the tests check the newest one.
  private final List<CurrentTripInfo> notified = new ArrayList<>();
  private boolean manualEndDetected = false;
  private ObservableSource hub;

  @After
  public void close() {
    db.close();
  }

  // Turns the network provider on before the source is built, so that network fixes can be
  // delivered. Manual mode is set before start, and idling then lets start register its requests.
  // The source is kept in hub, so tests can reach individual sensors.
  private LocationCollector startCollector(boolean manual) {
    shadowOf(locationManager).setProviderEnabled(NETWORK_PROVIDER, true);
    hub = new ObservableSource(app, locationManager);
    LocationCollector collector = new LocationCollector(app, null, null, hub, db, prefs, new SystemTimeClock(),
        new HandlerScheduler(), new DebugLogger());
    collector.addListener(new TripDetectionListener() {
      @Override
      public void notify(CurrentTripInfo trip) {
        notified.add(trip);
      }

      @Override
      public void manualTripEndDetected() {
        manualEndDetected = true;
      }
    });
    collector.setManualMode(manual);
    collector.start();
    idle();
    return collector;
  }

  /** Sends a fix of the provider, the given number of metres north of a fixed point. */
  private void fix(String provider, double metresNorth) {
    Location location = new Location(provider);
    // A degree of latitude is about 111 km, so dividing metres by 111250 gives degrees. For
    // example, 1000 m moves the fix about 0.009 degrees north.
    location.setLatitude(52.0 + metresNorth / 111250.0);
    location.setLongitude(5.0);
    location.setAccuracy(20f);
    // Both the wall time and the elapsed-realtime stamp follow Robolectric's clock, so a fix sent
    // after later() carries the advanced time.
    location.setTime(new SystemTimeClock().now());
    location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    shadowOf(locationManager).simulateLocation(location);
    idle();
  }

  private static void idle() {
    // Runs only the tasks already due, without moving the clock.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void later(Duration duration) {
    // Moves the clock forward by the duration and runs each task that falls due within it,
    // including delayed checks such as the end of a static period.
    shadowOf(Looper.getMainLooper()).idleFor(duration);
  }

  /**
   * Hands a recognition result to the intent service and its broadcast on to the activity sensor,
   * as the measurement service's receiver does. Returns the broadcast.
   */
  private Intent recognise(int activity, int confidence) {
    Intent result = new Intent().putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT,
        new ActivityRecognitionResult(new DetectedActivity(activity, confidence)));
    // The intent service's only visible effect is a broadcast, so the newest broadcast is taken as
    // its output.
    Robolectric.buildIntentService(ActivityRecognitionIntentService.class).create().get().onHandleIntent(result);
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    Intent broadcast = sent.get(sent.size() - 1);
    ((ActivitySensor) hub.getActivitySensor()).reportActivity(
        ModalityType.valueOf(broadcast.getStringExtra("ACTIVITY")), broadcast.getIntExtra("CONFIDENCE", 0));
    return broadcast;
  }

  private SLTrip trip(List<SLMeasurement> trips, int index) {
    return (SLTrip) trips.get(index).getReading();
  }

  @Test
  public void aMoveAfterTheStaticTimeGivesAStaticAndAnEnrouteTripWithTheRecognisedModality() {
    startCollector(false);
    fix(NETWORK_PROVIDER, 0);
    later(Duration.ofMinutes(11));
    fix(NETWORK_PROVIDER, 1000);
    later(Duration.ofMinutes(1));
    fix(NETWORK_PROVIDER, 2000);
    recognise(DetectedActivity.ON_BICYCLE, 80);
    later(Duration.ofMinutes(11));
    // After the bike move, eleven quiet minutes and a fix at the same spot close the en-route
    // trip.
    fix(NETWORK_PROVIDER, 2000);

    // the three moves and the end of the static trip
    assertEquals(4, db.loadLocations(true, 0).size());
    List<SLMeasurement> trips = db.loadTrips(true, false, true, 0);
    assertEquals(2, trips.size());
    assertEquals(TripType.ENROUTE, trip(trips, 0).getType());
    assertEquals(ModalityType.BIKE, trip(trips, 0).getModality());
    // Asserted to be 1000 m within 1 m, not the full 2000 m from the first fix.
    assertEquals(1000.0, trip(trips, 0).getDistance(), 1.0);
    assertEquals(TripType.STATIC, trip(trips, 1).getType());
    // The static trip's validity is exactly ten minutes.
    assertEquals(Duration.ofMinutes(10).toMillis(), (long) trips.get(1).getValidity());
    assertEquals(TripType.STATIC, notified.get(notified.size() - 1).getTripType());
  }

  @Test
  public void aFixFasterThanFiftyMetresASecondIsNotStored() {
    LocationCollector collector = startCollector(false);
    fix(NETWORK_PROVIDER, 0);
    later(Duration.ofMinutes(3));
    // 10000 m in 180 s is about 55.6 m/s, which is above the 50 m/s limit, so the fix is dropped
    // and the trip stays static.
    fix(NETWORK_PROVIDER, 10000);

    assertEquals(1, db.loadLocations(true, 0).size());
    assertEquals(TripType.STATIC, collector.getCurrentTrip().getTripType());
  }

  @Test
  public void anActivityResultIsBroadcastAndSetsTheTripModality() {
    LocationCollector collector = startCollector(false);
    fix(NETWORK_PROVIDER, 0);

    Intent broadcast = recognise(DetectedActivity.ON_FOOT, 90);
    later(Duration.ofMinutes(2));

    assertEquals("nl.lanbetec.movesmarter.measurement.intent.action.PROCESS_ACTIVITY", broadcast.getAction());
    assertEquals("FOOT", broadcast.getStringExtra("ACTIVITY"));
    assertEquals(90, broadcast.getIntExtra("CONFIDENCE", 0));
    assertEquals(TripType.ENROUTE, collector.getCurrentTrip().getTripType());
    // Recognising on-foot activity at 90 percent confidence, then waiting two minutes, makes the
    // trip en-route with FOOT as its dominant modality.
    assertEquals(ModalityType.FOOT, collector.getCurrentTrip().getDominantModality());
  }

  @Test
  public void manualModeRecordsGpsFixesWhileTheToggleAlarmSwitchesGpsOffAndOn() {
    LocationCollector collector = startCollector(true);
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    ShadowAlarmManager.ScheduledAlarm toggle = alarms.peekNextScheduledAlarm();
    // In manual mode, start schedules a repeating toggle alarm every 60000 ms.
    assertEquals(60 * 1000, toggle.getIntervalMs());
    fix(GPS_PROVIDER, 0);

    later(Duration.ofSeconds(61));
    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    idle();
    // The first firing removes the GPS location requests, and the next firing adds them back.
    assertTrue(shadowOf(locationManager).getLocationRequests(GPS_PROVIDER).isEmpty());
    later(Duration.ofSeconds(61));
    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    idle();
    assertFalse(shadowOf(locationManager).getLocationRequests(GPS_PROVIDER).isEmpty());

    later(Duration.ofMinutes(10));
    fix(GPS_PROVIDER, 0);
    // A fix at the starting point after ten more minutes counts as the end of a manual trip.
    assertTrue(manualEndDetected);
    collector.stop();
    // Stopping cancels the toggle alarm.
    assertTrue(alarms.getScheduledAlarms().isEmpty());
    assertEquals(2, db.loadLocations(true, 0).size());
    assertEquals(TripType.ENROUTE, trip(db.loadTrips(true, false, true, 0), 0).getType());
  }

  @Test
  public void thePlayServicesLocationSensorRecordsFixes() {
    // The flag is stored as the string "true", not as a boolean.
    prefs.edit().putString("client.android.locationsensor", "true").commit();
    startCollector(false);
    fix(NETWORK_PROVIDER, 0);

    assertEquals(1, db.loadLocations(true, 0).size());
  }

  @Test
  public void theAccelerometerRunsWhileCollectingWhenTheSettingAllows() {
    SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    // The accelerometer must be added before the collector starts, or there is no sensor for it to
    // register with.
    shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    prefs.edit().putString("client.android.accelerometer", "true").commit();
    LocationCollector collector = startCollector(false);

    // The registered listener is the hub's accelerometer sensor object itself, and stopping the
    // collector unregisters every listener.
    assertTrue(shadowOf(sensorManager).hasListener((AccelerationSensor) hub.getAccelerometerSensor()));
    collector.stop();
    assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
  }

  @Test
  public void aBatteryBroadcastIsRecordedAsAPowerRow() {
    // The recorder gets its own source, separate from any collector, so that only the battery path
    // is exercised.
    TripRecorder recorder = new TripRecorder(new ObservableSource(app, locationManager), db);
    recorder.startRecording();
    app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 37)
        .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
    idle();
    recorder.stopRecording();

    PowerReading reading = (PowerReading) db.loadPowerMeasurements(true, 0).get(0).getReading();
    // Level 37 on a scale of 50 is recorded as 74 percent.
    assertEquals(74, reading.getBatteryPercentage());
    // A USB plug is recorded as source 3.
    assertEquals(3, reading.getSource());
  }

  @Test
  public void theCellSensorReportsTheCellsItIsIn() {
    GsmCellSensor sensor = new GsmCellSensor(app, null);
    List<Object> cells = new ArrayList<>();
    sensor.addListener((timestamp, cell) -> cells.add(cell), false);
    sensor.start();
    TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    // The cell is set after start, so the sensor reports it from a change update rather than from
    // a read at start.
    shadowOf(telephony).setNetworkOperator("20408");
    GsmCellLocation location = new GsmCellLocation();
    location.setLacAndCid(4711, 815);
    shadowOf(telephony).setCellLocation(location);
    sensor.stop();

    // The operator string is split into MCC 204 and MNC 8, followed by the LAC and CID that were
    // set.
    assertEquals("[Mcc: 204 mnc: 8 lac: 4711 cid 815]", cells.toString());
  }
}
