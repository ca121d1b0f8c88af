/*
 * Runs the measurement service under Robolectric against a LocalServer that is started before each
 * test and stopped after it, when the database singleton the test left open is also closed. The
 * static helpers name each step: boot sends the boot broadcast and starts the service, login runs
 * the OAuth exchange, fix sends a location, period writes a sensing window, and upload and idle
 * drive the main looper and the alarms. A test that needs sensing on from the start calls period
 * before boot. The example activity test reuses idle.
 */
package nl.lanbetec.movesmarter.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import localserver.LocalServer;

import nl.lanbetec.movesmarter.measurement.domain.SLMeasurement;
import nl.lanbetec.movesmarter.measurement.domain.SensingEventRecord;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.DecisionLevel;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityRole;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityType;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.TravelObjectiveType;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.TripType;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import unnamed.DatabaseManager;
import unnamed.SystemTimeClock;

/**
 * The measurement service from its start at boot: its schedule, its notification, OAuth login
 * and the upload to the local server. The app's classes are instrumented, so that their clock is
 * Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"unnamed", "nl.lanbetec.movesmarter.measurement"})
public class MeasurementServiceTest {

  // Actions of the alarm intents; alarm() finds a scheduled alarm by comparing these with the
  // saved intent's action.
  static final String START = "nl.lanbetec.movesmarter.measurement.START_MEASUREMENT_ACTION";
  static final String STOP = "nl.lanbetec.movesmarter.measurement.STOP_MEASUREMENT_ACTION";
  static final String UPLOAD = "nl.lanbetec.movesmarter.measurement.PERIODIC_UPLOAD_ACTION";

  private final Application app = RuntimeEnvironment.getApplication();
  // The preferences file named after the service class, in private mode; the tests write the
  // sensing window and the wake lock setting here.
  private final SharedPreferences prefs = app.getSharedPreferences(MeasurementService.class.getName(), Context.MODE_PRIVATE);
  private LocalServer server;

  @Before
  public void startServer() throws Exception {
    // The server's consumer is key "key" with secret "secret": a login with "secret" succeeds and
    // one with "wrong" fails.
    server = LocalServer.withEndpoints("key:secret").start();
  }

  @After
  public void stop() {
    server.stop();
    // Closes the database singleton the test opened, so none stays open into the next test; the
    // null check covers a test that never opened one.
    if (DatabaseManager.peekInstance() != null) {
      DatabaseManager.peekInstance().close();
    }
  }

  /** Boots as Android does: the broadcast reaches the manifest's receiver, whose service starts. */
  static MeasurementService boot(Application app) {
    LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    // fix sends network fixes, so this provider is switched on before the service starts.
    shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    idle();
    // The intent that the boot receiver passed to startService; it is the intent the service is
    // built with below.
    Intent started = shadowOf(app).getNextStartedService();
    // the upload task runs in the calling thread; its end is posted to the main looper
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // startCommand(0, 1) delivers the intent with no flags and start id 1, as a first start would.
    return Robolectric.buildService(MeasurementService.class, started).create().startCommand(0, 1).get();
  }

  /** Logs in; the server's authorise page stands in for the user's consent. */
  static boolean login(MeasurementService service, LocalServer server, String secret) throws Exception {
    // Stores the consumer key, the given secret and the server's URL as provider domain.
    service.saveCredentials("key", secret, server.getUrl());
    String authorise = service.fetchRequestToken(server.getUrl());
    // The body of the authorise page is used as the query of the callback URI, from which the
    // verifier is read; a null authorise URL returns false and no access token is fetched.
    return authorise != null && service.fetchAccessToken(Uri.parse("app://oauth?" + get(authorise)));
  }

  static String get(String url) throws Exception {
    // try-with-resources closes the stream even when reading fails.
    try (InputStream in = new URL(url).openStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /** Sends a network fix, the given number of metres north of a fixed point. */
  static void fix(Application app, double metresNorth) {
    LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    Location location = new Location(LocationManager.NETWORK_PROVIDER);
    // One degree of latitude is taken as 111250 m, so 1112.5 m north gives 52.0 + 0.01 = 52.01; 0
    // gives exactly 52.0, which the upload test reads back.
    location.setLatitude(52.0 + metresNorth / 111250.0);
    location.setLongitude(5.0);
    location.setAccuracy(20f);
    // The fix time comes from the app's clock, which follows Robolectric's clock here, so it
    // matches the times the service and the database use.
    location.setTime(new SystemTimeClock().now());
    // Sets the elapsed realtime too, so the age of the fix can be taken against SystemClock.
    location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    shadowOf(locationManager).simulateLocation(location);
    idle();
  }

  /** Sets a sensing period that holds now. */
  static void period(SharedPreferences prefs) {
    long now = new SystemTimeClock().now();
    // The window opens one minute ago and closes an hour from now, so the service is inside it
    // when it starts.
    prefs.edit().putLong("start_date", now - 60000).putLong("end_date", now + 3600000).commit();
  }

  static ScheduledAlarm alarm(Application app, String action) {
    for (ScheduledAlarm alarm : alarms(app).getScheduledAlarms()) {
      // The first alarm whose pending intent carries the action wins; null when none is scheduled,
      // which the refused login test relies on.
      if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
        return alarm;
      }
    }
    return null;
  }

  static ShadowAlarmManager alarms(Application app) {
    return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
  }

  /** Lets time pass, as the upload runs at most once in ten seconds, then fires the upload alarm. */
  static void upload(Application app) {
    // Advancing eleven seconds takes the clock past the ten-second gap between uploads; without it
    // a second upload in the same test could be skipped.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    alarms(app).fireAlarm(alarm(app, UPLOAD));
    idle();
  }

  static void idle() {
    // Runs only the main looper work that is due now; it does not move the clock.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void aBootStartsTheServiceWithItsNotificationAndItsReceiversReachTheCollector() {
    // The window is set before boot, so the service starts inside it.
    period(prefs);
    MeasurementService service = boot(app);

    Notification notification = shadowOf(service).getLastForegroundNotification();
    // The service shows its notification in the foreground with id 42.
    assertEquals(42, shadowOf(service).getLastForegroundNotificationId());
    assertEquals("Trip measurement", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals(android.R.drawable.stat_notify_sync, notification.icon);

    fix(app, 0);
    app.sendBroadcast(new Intent("nl.lanbetec.movesmarter.measurement.intent.action.PROCESS_ACTIVITY")
        .addCategory(Intent.CATEGORY_DEFAULT).putExtra("ACTIVITY", "FOOT").putExtra("CONFIDENCE", 90));
    // Two minutes pass on the main looper before the current trip is read; the FOOT broadcast with
    // confidence 90 must then be its dominant modality.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
    assertEquals(ModalityType.FOOT, service.getSensingManager().getCurrentTrip().getDominantModality());
    // The single fix sent above is stored as one location row.
    assertEquals(1, DatabaseManager.peekInstance().loadLocations(true, 0).size());
  }

  @Test
  public void aSensingPeriodSchedulesStartAndStopAlarmsThatWriteSensingEventsUnderTheGlobalWakeLock() {
    MeasurementService service = boot(app);
    long now = new SystemTimeClock().now();
    // The window is written after boot, one to two hours ahead; the alarms below show it was
    // picked up, with trigger times equal to these two ends.
    prefs.edit().putLong("start_date", now + 3600000).putLong("end_date", now + 7200000).commit();

    ScheduledAlarm start = alarm(app, START);
    ScheduledAlarm stop = alarm(app, STOP);
    assertEquals(now + 3600000, start.triggerAtTime);
    assertEquals(now + 7200000, stop.triggerAtTime);
    prefs.edit().putString("client.android.globalWakelock", "true").commit();
    // The wake lock taken when the global setting turned on; it is compared after both alarms have
    // fired.
    PowerManager.WakeLock global = ShadowPowerManager.getLatestWakeLock();
    alarms(app).fireAlarm(start);
    idle();
    alarms(app).fireAlarm(stop);
    idle();
    // the start keeps the one global wake lock that the setting took
    assertSame(global, ShadowPowerManager.getLatestWakeLock());
    // The global lock is still held after the stop alarm.
    assertTrue(global.isHeld());

    List<SensingEventRecord> events = DatabaseManager.peekInstance().loadSensingEvents(0);
    // Two events in firing order: the start with sensing on, then the stop with sensing off.
    assertEquals(2, events.size());
    assertTrue(events.get(0).isSensing());
    assertFalse(events.get(1).isSensing());
    assertEquals("Trip sensing", events.get(1).getMeasurementType());
  }

  @Test
  public void aLoginGivesTheAuthoriseUrlAndAnAccessTokenThatStartsTheUpload() throws Exception {
    MeasurementService service = boot(app);
    service.saveCredentials("key", "secret", server.getUrl());

    String authorise = service.fetchRequestToken(server.getUrl());
    // The URL is the provider's authorize endpoint with the request token as its first parameter.
    assertTrue(authorise, authorise.startsWith(server.getUrl() + "/oauth/authorize?oauth_token="));
    // A request token alone does not authorise; only the access token does.
    assertFalse(service.getAuthManager().isAuthorized());
    assertTrue(service.fetchAccessToken(Uri.parse("app://oauth?" + get(authorise))));
    assertTrue(service.getAuthManager().isAuthorized());
    // Once authorised, the service has scheduled its periodic upload.
    assertNotNull(alarm(app, UPLOAD));
  }

  @Test
  public void aRefusedTokenFetchLeavesTheServiceUnauthorised() throws Exception {
    MeasurementService service = boot(app);
    // The wrong consumer secret makes the login fail.
    assertFalse(login(service, server, "wrong"));

    service.saveCredentials("key", "secret", server.getUrl());
    assertNotNull(service.fetchRequestToken(server.getUrl()));
    // A request token was fetched, but a forged verifier gets no access token.
    assertFalse(service.fetchAccessToken(Uri.parse("app://oauth?oauth_verifier=forged")));
    assertFalse(service.getAuthManager().isAuthorized());
    // No upload alarm is scheduled without authorisation.
    assertNull(alarm(app, UPLOAD));
  }

  @Test
  public void anUploadAlarmSendsTheRowsAndDeletesThemWhileARefusedUploadKeepsThem() throws Exception {
    period(prefs);
    MeasurementService service = boot(app);
    assertTrue(login(service, server, "secret"));
    fix(app, 0);
    DatabaseManager db = DatabaseManager.peekInstance();
    long now = new SystemTimeClock().now();
    // A trip of ten minutes and 1500 m that ended now; its distance comes back from the server
    // below.
    db.insertTrip(now - 600000, 0, now, 1500.0, TripType.ENROUTE, ModalityType.BIKE, DecisionLevel.AUTOMATIC,
        ModalityRole.UNKNOWN, TravelObjectiveType.UNKNOWN);
    db.insertPower(now, 0, 80, 2);
    db.insertLog(now, "message", "description");

    // One upload run empties every table checked below, since the server took each batch.
    upload(app);

    assertTrue(db.loadLocations(false, 0).isEmpty());
    assertTrue(db.loadTrips(false, false, false, 0).isEmpty());
    assertTrue(db.loadPowerMeasurements(false, 0).isEmpty());
    assertTrue(db.loadSensingEvents(0).isEmpty());
    assertTrue(db.loadLogs(0).isEmpty());
    // The server's copy replaces the uploaded trip locally, now with the server's id 1.
    List<SLMeasurement> trips = db.loadTrips(true, false, false, 0);
    assertEquals(Long.valueOf(1), trips.get(0).getId());
    // Reads the uploaded locations back from the server; fix(app, 0) gave latitude 52.0.
    JSONArray locations = service.fetchData("upload/locations", "application/json", null);
    assertEquals(52.0, locations.getJSONObject(0).getJSONObject("reading").getDouble("latitude"), 1e-9);
    assertEquals(1500.0, service.fetchData("upload/trips", "application/json", null)
        .getJSONObject(0).getJSONObject("reading").getDouble("totalDistance"), 1e-9);

    // With a token the server refuses, the upload fails and its rows stay for the next attempt.
    service.saveToken("revoked", "secret");
    db.insertLog(now, "kept", null);
    upload(app);
    assertEquals(1, db.loadLogs(0).size());
    // The GET is refused as well, so fetchData returns null instead of a list.
    assertNull(service.fetchData("upload/logs", "application/json", null));
  }

  @Test
  public void bindingHandsTheServiceToTheListener() {
    // Created but never started; binding does not need a start command here.
    MeasurementService service = Robolectric.buildService(MeasurementService.class).create().get();
    Intent intent = new Intent(app, MeasurementService.class);
    // Makes bindService for this intent deliver the service's own binder.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
        new ComponentName(app, MeasurementService.class), service.onBind(intent));
    final MeasurementService[] bound = new MeasurementService[1];

    new ServiceBinder(app, new ServiceBinder.ServiceListener() {
      @Override
      public void serviceBound(MeasurementService boundService) {
        bound[0] = boundService;
      }

      @Override
      public void serviceUnbound() {
      }
    }).bind();
    idle();
    // The listener got the very service instance that was created.
    assertSame(service, bound[0]);
  }
}
