/*
 * Shows how a host app drives the library: the activity builds it in onCreate with the server's
 * URL from its intent, registers itself as listener, sets the OAuth consumer and starts it. The
 * library later calls back libraryStarted, where the activity starts measuring and asks for trips,
 * whose result comes back through tripsLoaded. The test starts a LocalServer, prepares the
 * application, builds the activity and runs the queued work while the server is up.
 */
package nl.lanbetec.movesmarter.measurement;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

import nl.lanbetec.movesmarter.measurement.domain.SLAward;
import nl.lanbetec.movesmarter.measurement.domain.SLIncentive;
import nl.lanbetec.movesmarter.measurement.domain.SLMeasurement;
import nl.lanbetec.movesmarter.measurement.domain.SLPeriodStatistic;
import nl.lanbetec.movesmarter.measurement.domain.SLPersonalPlace;
import nl.lanbetec.movesmarter.measurement.domain.SLRegularTrip;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.SLDeviceState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Part 002's library example: a host app's activity creates the library, adds itself as listener,
 * sets its OAuth consumer and starts the library; once it has started, it starts measuring and
 * asks for the trips. Run in Robolectric with the local server up, the service started and bound
 * as Android does (README, Start):
 * mvn -B verify -pl 002_nl -am -Dtest=Part002LibraryExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"unnamed", "nl.lanbetec.movesmarter.measurement"})
public class Part002LibraryExample {

  /** The host app's activity; its server comes with the intent. */
  public static class HostActivity extends Activity implements SensingLibraryListener {
    /**
     * Created in onCreate; the callbacks use it, so they rely on onCreate having run.
     */
    private SensingLibraryImpl library;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The server URL arrives as an intent extra and is passed as the second constructor
      // argument.
      library = new SensingLibraryImpl(this, getIntent().getStringExtra("server"));
      // The calls keep this order: the listener and consumer are set before start, so they are in
      // place when the start completes.
      library.initActivity(this);
      library.addSensingModuleListener(this);
      // Consumer key and secret match the local server's consumer; the third argument is the
      // callback URI of the OAuth login.
      library.setOAuthConsumer("key", "secret", "app://oauth");
      library.start();
    }

    @Override public void libraryStarted() {
      System.out.println("Library started");
      // Measuring is asked for only after the start is reported, then the trips are requested;
      // false is passed as the argument getTrips takes.
      library.startMeasuring();
      library.getTrips(false);
    }

    /**
     * Only the measuring flag is printed; the other status values are ignored.
     */
    @Override public void statusChanged(boolean measuring, Boolean suspended, Long lastEvent, Double averageConfidencePercentage, String status) {
      System.out.println("Measuring: " + measuring);
    }

    @Override public void tripsLoaded(List<SLMeasurement> trips, boolean success) {
      // Prints the count and the flag; trips is used without a null check.
      System.out.println("Trips: " + trips.size() + ", loaded: " + success);
    }

    /**
     * The remaining callbacks are left empty, since the example only follows the start, the status
     * and the trips.
     */
    @Override public void userPropertiesLoaded(Map<String, String> properties) {}
    @Override public void locationChanged() {}
    @Override public void tripMeasurementLoaded(String detailLevel, SLMeasurement trip, boolean success) {}
    @Override public void regularTripLoaded(long detailLevel, SLRegularTrip trip, boolean success) {}
    @Override public void mobilityProfileLoaded(SLMeasurement trip, boolean success) {}
    @Override public void incentivesLoaded(List<SLIncentive> localIncentives, boolean complete) {}
    @Override public void awardsLoaded(List<SLAward> localIncentives, List<SLAward> spentAwards, boolean complete) {}
    @Override public void regularTripsLoaded(List<SLRegularTrip> trips, boolean success) {}
    @Override public void personalPlacesLoaded(List<SLPersonalPlace> places, boolean success) {}
    @Override public void currentTripLocationsLoaded(List<SLMeasurement> tripLocations, boolean success) {}
    @Override public void notifyTripListChanged() {}
    @Override public void notifyIncentivesChanged() {}
    @Override public void notifyAwardsChanged() {}
    @Override public void notifyMobilityProfilesChanged() {}
    @Override public void notifyUserPropertiesChanged() {}
    @Override public void notifyOAuthCompleted(boolean success) {}
    @Override public void notifyTripMayHaveEnded() {}
    @Override public void notifyDeviceState(EnumSet<SLDeviceState> deviceState) {}
    @Override public void periodStatisticsLoaded(long statisticsType, SLPeriodStatistic[] trips) {}
    @Override public void awardsSpent(long awardsType, boolean success, String message) {}
    @Override public void notifyCustomEvent(String category, Map<String, String> event) {}
  }

  @Test
  public void run() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Accepts consumer "key" with secret "secret", the pair set in onCreate.
    LocalServer server = LocalServer.withEndpoints("key:secret").start();
    try {
      // Prepares the application the way SensingLibraryTest does, before the activity is built.
      SensingLibraryTest.host(app);
      // setup() takes the activity through create, start and resume, so onCreate runs here with
      // the server's URL in its intent.
      Robolectric.buildActivity(HostActivity.class, new Intent(app, HostActivity.class).putExtra("server", server.getUrl())).setup();
      // Runs the queued main looper work, so the callbacks can run while the server still answers.
      MeasurementServiceTest.idle();
    } finally {
      // The server stops even when setup or the looper throws.
      server.stop();
    }
  }
}
