/*
 * Drives the library through its public calls, as a host app would. Robolectric builds and binds
 * the measurement service, and a local server answers the network calls. A dynamic proxy stands in
 * for the host's listener and records the last arguments of each callback by name. Every check
 * idles the main looper first, so that work posted by the library or the service has reached the
 * proxy before it is read. The setup order matters: the listener and the OAuth consumer are set
 * and the service binding is registered before start, so the start callback and the bound service
 * both exist when the first test runs.
 */
package nl.lanbetec.movesmarter.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

import nl.lanbetec.movesmarter.measurement.domain.Annotation;
import nl.lanbetec.movesmarter.measurement.domain.SLAward;
import nl.lanbetec.movesmarter.measurement.domain.SLIncentive;
import nl.lanbetec.movesmarter.measurement.domain.SLMeasurement;
import nl.lanbetec.movesmarter.measurement.domain.SLPeriodStatistic;
import nl.lanbetec.movesmarter.measurement.domain.SLPersonalPlace;
import nl.lanbetec.movesmarter.measurement.domain.SLRegularTrip;
import nl.lanbetec.movesmarter.measurement.domain.SLTrip;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.DecisionLevel;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityRole;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityType;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.SLDeviceState;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.SLPeriodType;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.TravelObjectiveType;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.TripType;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.UnitType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.DatabaseManager;
import unnamed.DebugLog;
import unnamed.SystemTimeClock;

/**
 * The library as a host app calls it, with the service started and bound as Android does and the
 * local server up; each test checks what reaches the host's listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"unnamed", "nl.lanbetec.movesmarter.measurement"})
public class SensingLibraryTest {

  // Two personal places in the server's JSON shape, written with single quotes, which org.json
  // accepts. They are embedded as the tripPlaces of the trip posted in the trips test, and the
  // first one, Home, is what getPersonalPlaces must return first.
  private static final String PLACES = "[{'id':11,'name':'Home','type':'home','latitude':52.0,'longitude':5.0},"
      + "{'id':12,'name':'Work','type':'work','latitude':52.1,'longitude':5.1}]";

  private final Application app = RuntimeEnvironment.getApplication();
  // The same preferences file the service uses, so a test can see settings the library passed on
  // to the service.
  private final SharedPreferences prefs = app.getSharedPreferences(MeasurementService.class.getName(), Context.MODE_PRIVATE);
  /** The arguments of the last call of each listener callback. */
  private final Map<String, Object[]> heard = new HashMap<>();
  // The handler stores the argument array under the method name and returns null, so callbacks act
  // as void methods. The one exception is equals, which compares identity; that lets the library
  // find this listener again when it is removed. A later call to the same callback overwrites the
  // earlier arguments.
  private final SensingLibraryListener listener = (SensingLibraryListener) Proxy.newProxyInstance(
      SensingLibraryListener.class.getClassLoader(), new Class<?>[] {SensingLibraryListener.class}, (proxy, method, args) -> {
        heard.put(method.getName(), args);
        return method.getName().equals("equals") ? proxy == args[0] : null;
      });
  private LocalServer server;
  private MeasurementService service;
  private SensingLibraryImpl library;

  @Before
  public void startLibrary() throws Exception {
    server = LocalServer.withEndpoints("key:secret").start();
    // The network provider is switched on so that the device-state check sees network location as
    // available. Only GPS is turned off later.
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    // The library is pointed at the local server's URL, so all of its HTTP calls reach that
    // server.
    library = new SensingLibraryImpl(app, server.getUrl());
    // The listener is added before start, so libraryStarted is recorded.
    library.addSensingModuleListener(listener);
    library.setOAuthConsumer("key", "secret", "app://oauth");
    // The binding must be registered before start, because start binds to the service.
    service = host(app);
    library.start();
    MeasurementServiceTest.idle();
  }

  @After
  public void stop() {
    server.stop();
    // The database manager is a shared instance, so it is closed here; otherwise the next test
    // would see this test's rows.
    DatabaseManager.peekInstance().close();
  }

  /** Android's part: the service that the library starts is created, started and bound. */
  static MeasurementService host(Application app) {
    // AsyncTask work runs on the calling thread, so a library or service call finishes its
    // background step before it returns.
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    // Creates the service and delivers one start command with flags 0 and start id 1, as Android
    // does after startService.
    MeasurementService service = Robolectric.buildService(MeasurementService.class).create().startCommand(0, 1).get();
    Intent intent = new Intent(app, MeasurementService.class);
    // Tells the shadow application which binder to hand back when the library binds with an intent
    // for this service.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
        new ComponentName(app, MeasurementService.class), service.onBind(intent));
    return service;
  }

  private Object heard(String callback, int argument) {
    // Idles before reading, so callbacks posted to the main looper have arrived. If a callback was
    // never heard, the map has no entry for it.
    MeasurementServiceTest.idle();
    return heard.get(callback)[argument];
  }

  @Test
  public void theStartedLibraryReportsItsStatusAndTheDeviceStateToItsListeners() {
    assertTrue(heard.containsKey("libraryStarted"));
    assertFalse(library.isMeasuring());
    library.refreshStatus();
    // statusChanged reports false because nothing has started measuring yet.
    assertEquals(false, heard("statusChanged", 0));

    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    library.checkDeviceState();
    EnumSet<?> states = (EnumSet<?>) heard("notifyDeviceState", 0);
    assertTrue(states.contains(SLDeviceState.GPSDisabled));
    // Network location counts as enabled because setup switched that provider on.
    assertFalse(states.contains(SLDeviceState.NetworkLocationDisabled));

    library.removeSensingModuleListener(listener);
    heard.clear();
    library.refreshStatus();
    // With the listener removed and the record cleared, a status refresh must leave the record
    // empty.
    assertTrue(heard.isEmpty());
  }

  @Test
  public void measuringStartsAndStopsTheCollectionAndTheSettingsReachTheService() {
    library.startMeasuringManually();
    assertTrue(library.isMeasuring());
    // The manual start has to reach the service's sensing manager, not only the library's own
    // flag.
    assertTrue(service.getSensingManager().isManualMode());
    assertEquals(true, heard("statusChanged", 0));
    MeasurementServiceTest.fix(app, 0);
    assertTrue(heard.containsKey("locationChanged"));
    library.getCurrentTripLocations();
    // The single fix sent above is the only location in the current trip.
    assertEquals(1, ((List<?>) heard("currentTripLocationsLoaded", 0)).size());

    library.stopMeasuring();
    assertFalse(library.isMeasuring());
    assertTrue(prefs.getBoolean("sensing_stopped", false));
    // One start and one stop leave two sensing event rows.
    assertEquals(2, DatabaseManager.peekInstance().loadSensingEvents(0).size());

    long now = new SystemTimeClock().now();
    library.startMeasuring();
    library.setSensingPeriod(now + 3600000, now + 7200000);
    // A period starting one hour ahead leaves the library not measuring, even after
    // startMeasuring. Instead, the start alarm is set for now plus 3600000 ms.
    assertFalse(library.isMeasuring());
    assertEquals(now + 3600000, MeasurementServiceTest.alarm(app, MeasurementServiceTest.START).triggerAtTime);

    Map<String, String> configuration = new HashMap<>();
    configuration.put("client.static_location_detection_time", "5");
    configuration.put("client.android.scatterparams", "10;20;3;500");
    library.setLibraryConfiguration(configuration);
    // The value arrives as the string "5" and is stored as a long, while scatterparams stays a
    // string.
    assertEquals(5, prefs.getLong("client.static_location_detection_time", 0));
    assertEquals("10;20;3;500", prefs.getString("client.android.scatterparams", null));

    library.setLogging(true);
    DebugLog.info("Host", "logged");
    library.setLogging(false);
    List<Annotation> logs = DatabaseManager.peekInstance().loadLogs(0);
    // Only the line logged while logging was on is checked. It is the newest log row.
    assertEquals("logged", logs.get(logs.size() - 1).getText());
  }

  @Test
  public void tripsStoredByTheServiceAndTheServerReachTheListenerWithTheirPlacesAndStatistics() throws Exception {
    // Account creation returns 0 here, and the following calls depend on the credentials it leaves
    // behind.
    assertEquals(0, library.createAccountForUser("ann", "pw", "Street 1", "s1", "cycling"));
    long now = new SystemTimeClock().now();
    // A ten-minute, 1500 m bike trip inserted straight into the store, ending now.
    DatabaseManager.peekInstance().insertTrip(now - 600000, 0, now, 1500.0, TripType.ENROUTE, ModalityType.BIKE,
        DecisionLevel.AUTOMATIC, ModalityRole.UNKNOWN, TravelObjectiveType.UNKNOWN);
    library.getTrips(false);
    List<?> trips = (List<?>) heard("tripsLoaded", 0);
    assertEquals(1500.0, ((SLTrip) ((SLMeasurement) trips.get(0)).getReading()).getDistance(), 1e-9);

    // Flushes first, so the trip exists on the server before its modality is changed.
    service.flushData();
    // Addresses the trip by the id "1". Changing its modality must notify the listener that the
    // trip list changed.
    library.setTripProperty("1", "modality", ModalityType.CAR);
    assertTrue(heard.containsKey("notifyTripListChanged"));
    library.getTripDetails("1");
    assertEquals(ModalityType.CAR, ((SLTrip) ((SLMeasurement) heard("tripMeasurementLoaded", 1)).getReading()).getModality());
    service.flushData();
    // The second flush sends the change, so the server's first trip now carries the CAR value.
    assertEquals(ModalityType.CAR.getValue(), service.fetchData("data/trips", "application/json", null)
        .getJSONObject(0).getJSONObject("reading").getInt("tripModality"));

    // A trip one day old (now / 1000 − 86400 s), 600 s long, stored only on the server, with the
    // two places attached.
    service.postData("data/trips", "application/json", new JSONObject("{'time':" + (now / 1000 - 86400) + ",'validity':600,"
        + "'reading':{'averageSpeed':1.5,'totalDistance':900,'tripType':2,'tripModality':1,'tripModalityLevel':2,'userRole':0,"
        + "'tripMainObjective':0,'tripPlaces':" + PLACES + "}}"));
    library.setTripListMaxLength(5, 0);
    library.getTrips(true);
    assertEquals(2, ((List<?>) heard("tripsLoaded", 0)).size());
    // With the server trip included, the list has two entries and the second argument is true.
    assertEquals(true, heard("tripsLoaded", 1));
    library.getPersonalPlaces();
    assertEquals("Home", ((SLPersonalPlace) ((List<?>) heard("personalPlacesLoaded", 0)).get(0)).getName());

    service.postData("data/mobilityprofiles", "application/json", new JSONObject("{'time':" + (now / 1000 - 3600) + ",'validity':7200,"
        + "'quality':1,'reading':{'totalObservationTime':7200,'totalTravelDistance':1500,'totalTravelTime':600,"
        + "'commuterPattern':[{'id':9,'tripName':'To work','totalCount':12,'tripModality':2}]}}"));
    library.getMobilityProfile(now);
    // The profile was posted one hour ago with a validity of 7200 s, so it covers now and the load
    // succeeds.
    assertEquals(true, heard("mobilityProfileLoaded", 1));
    library.getRegularTrips();
    assertEquals("To work", ((SLRegularTrip) ((List<?>) heard("regularTripsLoaded", 0)).get(0)).getName());
    library.getRegularTripDetails(9);
    assertEquals(true, heard("regularTripLoaded", 2));

    // A DAY window from one hour ago, 7200000 ms wide, covers only the local trip. The day-old 900
    // m server trip falls outside it, so there is one statistic: CAR (after the change above) over
    // 1500 m. The returned request id is echoed as the first callback argument.
    long request = library.getPeriodStatistics(SLPeriodType.DAY, false, now - 3600000, 7200000);
    assertEquals(request, heard("periodStatisticsLoaded", 0));
    SLPeriodStatistic[] statistics = (SLPeriodStatistic[]) heard("periodStatisticsLoaded", 1);
    assertEquals(1, statistics.length);
    assertEquals(ModalityType.CAR, statistics[0].getModality());
    assertEquals(1500.0, statistics[0].getTotalDistance(), 1e-9);
    // Asking for the two most recent weeks gives an array of two statistics.
    library.getRecentPeriodStatistics(SLPeriodType.WEEK, true, now, 2);
    assertEquals(2, ((SLPeriodStatistic[]) heard("periodStatisticsLoaded", 1)).length);
  }

  @Test
  public void anAwardSpentReachesTheServerAndChangesTheSummaryAndUserDataIsSent() throws Exception {
    assertEquals(0, library.createAccountForUser("ann", "pw", "Street 1", "s1", "cycling"));
    assertTrue(library.hasOAuthCredentials());
    // An incentive and an award of 5 point units are placed on the server, so the library has
    // something to load and spend.
    service.postData("data/incentives", "application/json", new JSONObject("{'id':10,'name':'Bike more','owner':{'id':4},"
        + "'reward':{'unitType':0,'units':5}}"));
    service.postData("data/awards", "application/json", new JSONObject("{'reason':'10 trips','incentive':{'id':10},'unitType':0,'units':5}"));

    library.getIncentives(true);
    assertEquals("Bike more", ((SLIncentive) ((List<?>) heard("incentivesLoaded", 0)).get(0)).getName());
    library.getAwards(true);
    assertEquals(1, ((List<?>) heard("awardsLoaded", 0)).size());
    long request = library.spendAwards(3, UnitType.Point, new SystemTimeClock().now(), "Coffee", "order 1");
    assertEquals(request, heard("awardsSpent", 0));
    assertEquals(true, heard("awardsSpent", 1));
    library.getAwards(false);
    // Spending 3 of the 5 units leaves an award summary of 2.
    assertEquals(2.0, ((SLAward) ((List<?>) heard("awardsLoaded", 1)).get(0)).getUnits(), 1e-9);
    assertEquals("Coffee", service.fetchData("data/spentAwards", "application/json", null).getJSONObject(0).getString("description"));
    library.spendAwards(3, UnitType.Point, 0, "Lunch", null);
    // Asking for 3 more units when the summary shows 2 is reported as not spent.
    assertEquals(false, heard("awardsSpent", 1));

    library.setUserProperties(Collections.singletonMap("age", "30"));
    library.getUserProperties();
    assertEquals("30", ((Map<?, ?>) heard("userPropertiesLoaded", 0)).get("age"));
    // The properties were sent during the set call, so no property is left marked as waiting for
    // upload.
    assertTrue(DatabaseManager.peekInstance().loadUserProperties(true).isEmpty());
    library.sendFeedback("Nice", 8L, "trip");
    assertEquals("Nice", service.fetchData("data/feedback", "application/json", null).getJSONObject(0).getString("message"));

    // A cookie is planted for the server's URL so that logout can be shown to clear it.
    CookieManager.getInstance().setCookie(server.getUrl(), "session=1");
    library.logout();
    assertFalse(library.hasOAuthCredentials());
    // Logout also empties the stored awards.
    assertTrue(DatabaseManager.peekInstance().loadAwards().isEmpty());
    assertNull(CookieManager.getInstance().getCookie(server.getUrl()));
  }

  @Test
  public void theOAuthViewReportsCustomEventsAndTheLoginThroughTheCallback() throws Exception {
    ViewGroup view = (ViewGroup) library.displayOAuthView("app://oauth");
    MeasurementServiceTest.idle();
    // The view returned by displayOAuthView holds a container whose first child is the WebView.
    WebView webView = (WebView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
    WebViewClient client = shadowOf(webView).getWebViewClient();
    assertTrue(client.shouldOverrideUrlLoading(webView, "custom://register"));
    assertEquals("register", heard("notifyCustomEvent", 0));

    // the user logs in at the page; the server sends the browser to the callback
    HttpURLConnection login = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
    // Redirects are not followed, so the Location header holds the callback URL that the server
    // sends after login.
    login.setInstanceFollowRedirects(false);
    // Passing that callback URL to onPageStarted is what completes the OAuth flow and stores the
    // credentials.
    client.onPageStarted(webView, login.getHeaderField("Location"), null);
    assertEquals(true, heard("notifyOAuthCompleted", 0));
    assertTrue(library.hasOAuthCredentials());
    // The key and secret gained through the view are enough to create an account, which then
    // appears on the server.
    assertEquals(0, library.createAccountForToken(library.getOAuthKey(), library.getOAuthSecret(), "bob", "walking"));
    assertEquals("bob", service.fetchData("data/accounts", "application/json", null).getJSONObject(0).getString("name"));
  }

  @Test
  public void withoutValidCredentialsTheServerIsNotAskedOrRefusesAndTheListenerHearsWhy() {
    library.spendAwards(1, UnitType.Point, 0, "Coffee", null);
    assertEquals(false, heard("awardsSpent", 1));
    // Without credentials, the library reports the failure and its reason without asking the
    // server.
    assertEquals("No OAuth credentials", heard("awardsSpent", 2));

    library.setOAuthCredentials("forged", "secret");
    assertEquals("forged", library.getOAuthKey());
    library.getAwards(true);
    // The server rejects the forged key, so the award load reports false as its third argument.
    assertEquals(false, heard("awardsLoaded", 2));
    library.spendAwards(1, UnitType.Point, 0, "Coffee", null);
    // With credentials present, the request reaches the server, and the refusal message is
    // reported to the listener.
    assertEquals("The server did not spend the awards", heard("awardsSpent", 2));
  }
}
