/*
 * Runs the whole measurement path once and prints counts instead of asserting them. The helpers in
 * MeasurementServiceTest boot the service and log it in against the local server. Location fixes
 * spaced out on Robolectric's main looper clock, plus one battery broadcast, then fill the store,
 * and the upload alarm sends the rows to the server. The server is stopped in a finally block, so
 * a step that throws still shuts it down.
 */
package nl.lanbetec.movesmarter.measurement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import java.time.Duration;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.DatabaseManager;

/**
 * Starts part 002 as Android does, in Robolectric, with the local server up: a BOOT_COMPLETED
 * broadcast to OnBootIntentReceiver starts the service, the user logs in, a sensing period is
 * set, a few locations and a battery reading are fed, the upload alarm fires; it prints what was stored and uploaded.
 * Run (README, Start): mvn -B verify -pl 002_nl -am -Dtest=Part002Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"unnamed", "nl.lanbetec.movesmarter.measurement"})
public class Part002Start {

  // Endpoint names read back at the end; each one is appended to upload/ on the local server to
  // show what arrived.
  private static final String[] KINDS = {"locations", "trips", "power", "sensingevents", "logs"};

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    LocalServer server = LocalServer.withEndpoints("key:secret").start();
    try {
      // The notification read next comes from the service's last startForeground call, so booting
      // must put the service in the foreground before its title and text can be printed.
      MeasurementService service = MeasurementServiceTest.boot(app);
      Notification notification = shadowOf(service).getLastForegroundNotification();
      System.out.println("Service started, notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
          + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
      System.out.println("Logged in at " + server.getUrl() + ": " + MeasurementServiceTest.login(service, server, "secret"));

      // The period is written into the service's own preferences file, named after the service
      // class, which is the file the service reads.
      MeasurementServiceTest.period(app.getSharedPreferences(MeasurementService.class.getName(), Context.MODE_PRIVATE));
      MeasurementServiceTest.fix(app, 0);
      // Eleven minutes between the first two fixes is the same spacing SensingTest uses before the
      // move that yields a static trip followed by an en-route trip.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
      MeasurementServiceTest.fix(app, 1000);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
      MeasurementServiceTest.fix(app, 2000);
      // Level 80 on a scale of 100 is an 80 percent battery reading, taken while plugged into AC
      // power.
      app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
          .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
      // Runs the work the broadcast queued, so the counts below include the power reading.
      MeasurementServiceTest.idle();

      DatabaseManager db = DatabaseManager.peekInstance();
      System.out.println("Stored: " + db.loadLocations(false, 0).size() + " locations, " + db.loadTrips(false, false, false, 0).size()
          + " trips, " + db.loadPowerMeasurements(false, 0).size() + " power readings, " + db.loadSensingEvents(0).size()
          + " sensing events, " + db.loadLogs(0).size() + " logs");
      MeasurementServiceTest.upload(app);
      // The counts are taken again after the upload, so the output shows which locations and trips
      // the upload left in the store.
      System.out.println("Left after the upload: " + db.loadLocations(false, 0).size() + " locations, "
          + db.loadTrips(false, false, false, 0).size() + " trips to upload");
      for (String kind : KINDS) {
        System.out.println("Uploaded to " + server.getUrl() + "/upload/" + kind + ": "
            + service.fetchData("upload/" + kind, "application/json", null));
      }
    } finally {
      server.stop();
    }
  }
}
