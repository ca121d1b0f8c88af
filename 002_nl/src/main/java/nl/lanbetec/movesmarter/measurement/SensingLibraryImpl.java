package nl.lanbetec.movesmarter.measurement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import nl.lanbetec.movesmarter.measurement.domain.AwardOverview;
import nl.lanbetec.movesmarter.measurement.domain.NamedReference;
import nl.lanbetec.movesmarter.measurement.domain.PeriodStatistic;
import nl.lanbetec.movesmarter.measurement.domain.ProfileMeasurement;
import nl.lanbetec.movesmarter.measurement.domain.SLMeasurement;
import nl.lanbetec.movesmarter.measurement.domain.SLPeriodStatistic;
import nl.lanbetec.movesmarter.measurement.domain.SLRegularTrip;
import nl.lanbetec.movesmarter.measurement.domain.Trip2;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.DataQuality;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.DecisionLevel;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityRole;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityType;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.SLDeviceState;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.SLPeriodType;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.TravelObjectiveType;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.UnitType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.DataUploader;
import unnamed.DatabaseHelper;
import unnamed.DatabaseManager;
import unnamed.DebugLog;
import unnamed.LocationCollector.CurrentTripInfo;
import unnamed.OAuthWebView;
import unnamed.TripDetectionListener;
import unnamed.TripStateListener;

/**
 * The sensing library of a host app. start() starts and binds MeasurementService; each operation
 * then works through the service, its store (DatabaseManager), its OAuth manager and its uploader,
 * whose fetch and post reach the server under the provider domain. The results reach the
 * SensingLibraryListeners; those of server requests, which run off the main thread, on the main
 * thread. Trip ids are the server's ids (SLMeasurement.getId()).
 */
public class SensingLibraryImpl implements SensingLibraryInterface, TripDetectionListener, TripStateListener {

	/** The configuration keys that LocationCollector reads as longs; the others are strings. */
	private static final List<String> LONG_KEYS = Arrays.asList("client.static_location_detection_time",
			"client.gps_detection_time", "client.android.enroute_network_sensing_interval",
			"client.android.static_network_sensing_interval", "client.android.localWakelockDuration",
			"client.android.maxLocationAccuracy");

	private Context context;
	private Activity activity = null;
	private String serviceProviderDomain;
	private SharedPreferences preferences;
	private DatabaseHelper authManager;
	private MeasurementService service = null;
	private List<SensingLibraryListener> listeners = new CopyOnWriteArrayList<SensingLibraryListener>();

	private int tripListMaxLength = 0;
	private long tripListMaxTime = 0;

	/** The number of the last request whose answer carries it (statistics, spent awards). */
	private long lastRequest = 0;

	/**
	 * @param serviceProviderDomain the server, under which the OAuth login, the upload and the
	 *            library's requests go
	 */
	public SensingLibraryImpl(Context context, String serviceProviderDomain) {
		this.context = context.getApplicationContext();
		this.serviceProviderDomain = serviceProviderDomain;
		preferences = this.context.getSharedPreferences(MeasurementService.class.getName(), Context.MODE_PRIVATE);
		authManager = DatabaseHelper.getInstance(preferences);
	}

	private DatabaseManager database() {
		return DatabaseManager.getInstance(context);
	}

	@Override
	public void addSensingModuleListener(SensingLibraryListener sensingModuleListener) {
		listeners.add(sensingModuleListener);
	}

	@Override
	public void removeSensingModuleListener(SensingLibraryListener sensingModuleListener) {
		listeners.remove(sensingModuleListener);
	}

	/** The activity that shows the OAuth view. */
	@Override
	public void initActivity(Activity activity) {
		this.activity = activity;
	}

	/** Starts the service and binds to it; libraryStarted follows once it is bound. */
	@Override
	public void start() {
		context.startService(new Intent(context, MeasurementService.class));
		new ServiceBinder(context, new ServiceBinder.ServiceListener() {
			@Override
			public void serviceBound(MeasurementService boundService) {
				service = boundService;
				service.addSensingObserver(SensingLibraryImpl.this);
				DataUploader.getInstance().addListener(SensingLibraryImpl.this);
				for (SensingLibraryListener listener : listeners) {
					listener.libraryStarted();
				}
			}

			@Override
			public void serviceUnbound() {
				service = null;
			}
		}).bind();
	}

	/**
	 * statusChanged gets whether the service measures, whether the user stopped it, and the start
	 * and the type of the current trip.
	 */
	@Override
	public void refreshStatus() {
		CurrentTripInfo trip = service == null ? null : service.getSensingManager().getCurrentTrip();
		for (SensingLibraryListener listener : listeners) {
			listener.statusChanged(isMeasuring(), preferences.getBoolean("sensing_stopped", false),
					trip == null ? null : trip.getStartTime(), null, trip == null ? null : trip.getTripType().name());
		}
	}

	@Override
	public void checkDeviceState() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		EnumSet<SLDeviceState> states = EnumSet.noneOf(SLDeviceState.class);
		if (!AppUtils.isNetworkEnabled(locationManager)) {
			states.add(SLDeviceState.NetworkLocationDisabled);
		}
		if (!AppUtils.isGpsEnabled(locationManager)) {
			states.add(SLDeviceState.GPSDisabled);
		}
		if (!AppUtils.isWifiEnabled((WifiManager) context.getSystemService(Context.WIFI_SERVICE))) {
			states.add(SLDeviceState.WifiDisabled);
		}
		if (!AppUtils.isMobileConnected((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))) {
			states.add(SLDeviceState.NoConnectivity);
		}
		deviceStateChanged(states);
	}

	@Override
	public boolean isMeasuring() {
		return service != null && service.isSensingActive();
	}

	@Override
	public void startMeasuring() {
		measure(false);
	}

	/** Measures until the user ends each trip (manualTripEndDetected). */
	@Override
	public void startMeasuringManually() {
		measure(true);
	}

	private void measure(boolean manual) {
		preferences.edit().putBoolean("sensing_stopped", false).putBoolean("sensing_manual", manual).commit();
		service.getSensingManager().setManualMode(manual);
		service.startCollection(manual);
		refreshStatus();
	}

	/** Stops measuring, also at the next start of the service, until measuring is started again. */
	@Override
	public void stopMeasuring() {
		preferences.edit().putBoolean("sensing_stopped", true).commit();
		service.stopCollection();
		refreshStatus();
	}

	/** The service measures from the start to the end time. */
	@Override
	public void setSensingPeriod(long startTime, long endTime) {
		preferences.edit().putLong("start_date", startTime).putLong("end_date", endTime).commit();
	}

	@Override
	@Deprecated
	public void setSensingConfiguration(Map<String, Object> configuration) {
		Map<String, String> libraryConfiguration = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : configuration.entrySet()) {
			libraryConfiguration.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		setLibraryConfiguration(libraryConfiguration);
	}

	/**
	 * Stores the settings of the service and its trip detection (client.*, permanent_notification)
	 * in its preferences, and applies them to a measurement in progress.
	 */
	@Override
	public void setLibraryConfiguration(Map<String, String> libraryConfiguration) {
		SharedPreferences.Editor editor = preferences.edit();
		for (Map.Entry<String, String> entry : libraryConfiguration.entrySet()) {
			if (LONG_KEYS.contains(entry.getKey())) {
				editor.putLong(entry.getKey(), Long.parseLong(entry.getValue()));
			} else {
				editor.putString(entry.getKey(), entry.getValue());
			}
		}
		editor.commit();
		if (isMeasuring()) {
			service.getSensingManager().refresh();
		}
	}

	/** Logs to logcat, to a file and to the store, whose logs are uploaded. */
	@Override
	public void setLogging(boolean logging) {
		DebugLog.setLogcatEnabled(logging);
		DebugLog.setRemoteLogEnabled(logging);
		DebugLog.setFileLoggingEnabled(logging);
		if (logging) {
			DebugLog.startFileLogging();
		} else {
			DebugLog.stopFileLogging();
		}
	}

	/** getTrips lists at most this many trips (0: all), none older than this many ms (0: any). */
	@Override
	public void setTripListMaxLength(int tripListMaxLength, long tripListMaxTime) {
		this.tripListMaxLength = tripListMaxLength;
		this.tripListMaxTime = tripListMaxTime;
	}

	/** The stored trips, newest first; skipCache first merges the server's trips into the store. */
	@Override
	public void getTrips(boolean skipCache) {
		if (!skipCache) {
			reportTrips(true);
			return;
		}
		new ServerTask() {
			@Override
			protected boolean load() throws JSONException {
				JSONArray trips = service.fetchData("data/trips", "application/json", null);
				if (trips == null) {
					return false;
				}
				List<SLMeasurement> serverTrips = new ArrayList<SLMeasurement>();
				for (int i = 0; i < trips.length(); i++) {
					serverTrips.add(new Trip2(trips.getJSONObject(i)));
				}
				database().mergeTrips(serverTrips);
				return true;
			}

			@Override
			protected void report(boolean success) {
				reportTrips(success);
			}
		}.execute();
	}

	private void reportTrips(boolean success) {
		List<SLMeasurement> trips = new ArrayList<SLMeasurement>();
		for (SLMeasurement trip : database().loadTrips(true, false, true, tripListMaxLength)) {
			if (tripListMaxTime <= 0 || trip.getTimestamp() >= System.currentTimeMillis() - tripListMaxTime) {
				trips.add(trip);
			}
		}
		for (SensingLibraryListener listener : listeners) {
			listener.tripsLoaded(trips, success);
		}
	}

	@Override
	public void getTripDetails(String tripId) {
		Trip2 trip = database().loadTrip(database().findTripIdByIzoneId(Long.parseLong(tripId)));
		for (SensingLibraryListener listener : listeners) {
			listener.tripMeasurementLoaded(tripId, trip, trip != null);
		}
	}

	@Override
	public void setTripProperty(String tripId, String propertyKey, Object value) {
		setTripProperties(tripId, Collections.singletonMap(propertyKey, value));
	}

	/**
	 * The keys are the trip's columns: modality, userrole, objective, quality (the names of their
	 * constants) and num_passengers. The changed trip is uploaded again.
	 */
	@Override
	public void setTripProperties(String tripId, Map<String, Object> properties) {
		long rowId = database().findTripIdByIzoneId(Long.parseLong(tripId));
		for (Map.Entry<String, Object> property : properties.entrySet()) {
			String value = String.valueOf(property.getValue());
			if ("modality".equals(property.getKey())) {
				database().updateTripModality(rowId, ModalityType.valueOf(value), DecisionLevel.MANUAL);
			} else if ("userrole".equals(property.getKey())) {
				database().updateTripRole(rowId, ModalityRole.valueOf(value));
			} else if ("objective".equals(property.getKey())) {
				database().updateTripObjective(rowId, TravelObjectiveType.valueOf(value));
			} else if ("quality".equals(property.getKey())) {
				database().updateTripQuality(rowId, DataQuality.valueOf(value));
			} else if ("num_passengers".equals(property.getKey())) {
				database().updateTripPassengers(rowId, Integer.parseInt(value));
			}
		}
		tripsChanged();
	}

	/** The stored locations since the current trip started. */
	@Override
	public void getCurrentTripLocations() {
		CurrentTripInfo trip = service == null ? null : service.getSensingManager().getCurrentTrip();
		List<SLMeasurement> locations = new ArrayList<SLMeasurement>();
		if (trip != null) {
			for (SLMeasurement location : database().loadLocations(true, 0)) {
				if (location.getTimestamp() >= trip.getStartTime()) {
					locations.add(location);
				}
			}
		}
		for (SensingLibraryListener listener : listeners) {
			listener.currentTripLocationsLoaded(locations, trip != null);
		}
	}

	/** The regular trips of the stored mobility profile. */
	@Override
	public void getRegularTrips() {
		for (SensingLibraryListener listener : listeners) {
			listener.regularTripsLoaded(database().loadRegularTrips(), true);
		}
	}

	/** The stored regular trip with the server's id. */
	@Override
	public void getRegularTripDetails(long timestamp) {
		SLRegularTrip trip = database().loadRegularTrip(timestamp);
		for (SensingLibraryListener listener : listeners) {
			listener.regularTripLoaded(timestamp, trip, trip != null);
		}
	}

	/** The places of the stored trips and regular trips. */
	@Override
	public void getPersonalPlaces() {
		for (SensingLibraryListener listener : listeners) {
			listener.personalPlacesLoaded(database().loadPlaces(null), true);
		}
	}

	/**
	 * Stores the server's mobility profile that holds the time, with its regular trips, and
	 * reports it.
	 */
	@Override
	public void getMobilityProfile(final long timestamp) {
		new ServerTask() {
			@Override
			protected boolean load() throws JSONException {
				JSONArray profiles = service.fetchData("data/mobilityprofiles", "application/json", null);
				if (profiles == null) {
					return false;
				}
				List<ProfileMeasurement> holding = new ArrayList<ProfileMeasurement>();
				for (int i = 0; i < profiles.length(); i++) {
					ProfileMeasurement profile = new ProfileMeasurement(profiles.getJSONObject(i));
					if (profile.getTimestamp() <= timestamp && timestamp < profile.getTimestamp() + profile.getValidity()) {
						holding.add(profile);
					}
				}
				database().saveMobilityProfiles(holding);
				return !holding.isEmpty();
			}

			@Override
			protected void report(boolean success) {
				ProfileMeasurement profile = success ? database().loadMobilityProfile(0) : null;
				for (SensingLibraryListener listener : listeners) {
					listener.mobilityProfileLoaded(profile, success);
				}
				if (success) {
					mobilityProfilesChanged();
				}
			}
		}.execute();
	}

	/**
	 * With automatic, the statistics of the period of the type that holds the time; else those from
	 * the time for periodLength ms. Returns the number that periodStatisticsLoaded reports.
	 */
	@Override
	public long getPeriodStatistics(SLPeriodType periodType, boolean automatic, long timestamp, long periodLength) {
		return loadStatistics(periodType, automatic ? periodType.getStart(timestamp, 0) : timestamp,
				automatic ? periodType.getStart(timestamp, 1) : timestamp + periodLength);
	}

	/**
	 * The statistics of amount periods of the type: those up to the one that holds the time when
	 * recent, else those from it on. Returns the number that periodStatisticsLoaded reports.
	 */
	@Override
	public long getRecentPeriodStatistics(SLPeriodType periodType, boolean recent, long timestamp, long amount) {
		long[] bounds = new long[(int) amount + 1];
		for (int i = 0; i <= amount; i++) {
			bounds[i] = periodType.getStart(timestamp, (int) (recent ? i - amount + 1 : i));
		}
		return loadStatistics(periodType, bounds);
	}

	/**
	 * Asks the server for the statistics of each period between two bounds; null reports a
	 * failure.
	 */
	private long loadStatistics(final SLPeriodType periodType, final long... bounds) {
		final long request = ++lastRequest;
		final List<SLPeriodStatistic> statistics = new ArrayList<SLPeriodStatistic>();
		new ServerTask() {
			@Override
			protected boolean load() throws JSONException {
				for (int i = 0; i + 1 < bounds.length; i++) {
					JSONArray period = service.fetchData("statistics/period", "application/json",
							new JSONObject().put("period", periodType.name()).put("start", bounds[i]).put("end", bounds[i + 1]));
					if (period == null) {
						return false;
					}
					for (int j = 0; j < period.length(); j++) {
						statistics.add(new PeriodStatistic(period.getJSONObject(j)));
					}
				}
				return true;
			}

			@Override
			protected void report(boolean success) {
				for (SensingLibraryListener listener : listeners) {
					listener.periodStatisticsLoaded(request, success ? statistics.toArray(new SLPeriodStatistic[statistics.size()]) : null);
				}
			}
		}.execute();
		return request;
	}

	@Override
	public void setUserProperties(Map<String, String> properties) {
		database().replaceUserProperties(properties, true);
		userPropertiesChanged();
		new ServerTask() {
			@Override
			protected boolean load() {
				Map<String, String> upload = database().loadUserProperties(true);
				if (service.postData("upload/userproperties", "application/json", new JSONObject(upload)) == null) {
					return false;
				}
				database().markUserPropertiesUploaded(upload);
				return true;
			}
		}.execute();
	}

	@Override
	public void getUserProperties() {
		for (SensingLibraryListener listener : listeners) {
			listener.userPropertiesLoaded(database().loadUserProperties(false));
		}
	}

	@Override
	public void getIncentives() {
		getIncentives(false);
	}

	@Override
	public void getIncentives(final boolean loadFromServer) {
		if (!loadFromServer) {
			reportIncentives(true);
			return;
		}
		new ServerTask() {
			@Override
			protected boolean load() throws JSONException {
				return loadAwardOverview();
			}

			@Override
			protected void report(boolean success) {
				reportIncentives(success);
			}
		}.execute();
	}

	private void reportIncentives(boolean complete) {
		for (SensingLibraryListener listener : listeners) {
			listener.incentivesLoaded(database().loadIncentives(), complete);
		}
	}

	@Override
	public void getAwards() {
		getAwards(false);
	}

	/** The awards and the award summaries (the units left per unit and point type). */
	@Override
	public void getAwards(boolean loadFromServer) {
		if (!loadFromServer) {
			reportAwards(true);
			return;
		}
		new ServerTask() {
			@Override
			protected boolean load() throws JSONException {
				return loadAwardOverview();
			}

			@Override
			protected void report(boolean success) {
				reportAwards(success);
			}
		}.execute();
	}

	private void reportAwards(boolean complete) {
		for (SensingLibraryListener listener : listeners) {
			listener.awardsLoaded(database().loadAwards(), database().loadAwardSummaries(), complete);
		}
	}

	/** Replaces the stored incentives and awards by the server's overview. */
	private boolean loadAwardOverview() throws JSONException {
		JSONArray overview = service.fetchData("awards/overview", "application/json", null);
		if (overview == null) {
			return false;
		}
		AwardOverview awards = new AwardOverview(overview.getJSONObject(0));
		database().storeIncentiveData(awards);
		database().replaceAwardData(awards);
		return true;
	}

	/**
	 * Spends the units at the server, then reloads the awards. Returns the number that awardsSpent
	 * reports.
	 */
	@Override
	public long spendAwards(final double units, final UnitType unittType, final long timestamp, final String comment,
			final String externalReference) {
		final long request = ++lastRequest;
		new ServerTask() {
			@Override
			protected boolean load() throws JSONException {
				JSONObject spent = new JSONObject().put("units", units).put("unitType", unittType.getValue())
						.put("timestamp", timestamp / 1000).put("description", comment).put("externalReference", externalReference);
				return service.postData("awards/spend", "application/json", spent) != null && loadAwardOverview();
			}

			@Override
			protected void report(boolean success) {
				String message = success ? "Awards spent" : hasOAuthCredentials() ? "The server did not spend the awards" : "No OAuth credentials";
				for (SensingLibraryListener listener : listeners) {
					listener.awardsSpent(request, success, message);
				}
				if (success) {
					awardsChanged();
				}
			}
		}.execute();
		return request;
	}

	/** Stores the feedback and sends what is stored. */
	@Override
	public void sendFeedback(String message, Long userId, String type) {
		database().insertFeedback(new NamedReference(null, type, userId, message));
		new ServerTask() {
			@Override
			protected boolean load() throws JSONException {
				for (NamedReference feedback : database().loadFeedback()) {
					JSONObject json = new JSONObject().put("type", feedback.getName()).put("userId", feedback.getParentId())
							.put("message", feedback.getCode());
					if (service.postData("upload/feedback", "application/json", json) == null) {
						return false;
					}
					database().deleteFeedback(feedback);
				}
				return true;
			}
		}.execute();
	}

	/**
	 * Creates an account at the server, which logs it in. Call it off the main thread. Returns 0,
	 * or -1 when the server did not create it.
	 */
	@Override
	public int createAccountForUser(String name, String password, String address, String studentnummer, String interests) {
		try {
			JSONArray answer = service.postData("account/user", "application/json", new JSONObject().put("name", name)
					.put("password", password).put("address", address).put("studentnummer", studentnummer).put("interests", interests));
			if (answer == null) {
				return -1;
			}
			service.saveToken(answer.getJSONObject(0).getString("oauth_token"), answer.getJSONObject(0).getString("oauth_token_secret"));
			return 0;
		} catch (JSONException e) {
			DebugLog.error("SensingLibraryImpl", "Account creation failed", e);
			return -1;
		}
	}

	/**
	 * Logs in with the access token and creates an account for it at the server. Call it off the
	 * main thread. Returns 0, or -1 when the server did not create it.
	 */
	@Override
	public int createAccountForToken(String oauthToken, String oauthTokenSecret, String accountName, String interests) {
		service.saveToken(oauthToken, oauthTokenSecret);
		try {
			return service.postData("account/token", "application/json",
					new JSONObject().put("accountName", accountName).put("interests", interests)) == null ? -1 : 0;
		} catch (JSONException e) {
			DebugLog.error("SensingLibraryImpl", "Account creation failed", e);
			return -1;
		}
	}

	/** Drops the access token, the stored data and the login's cookies. */
	@Override
	public void logout() {
		service.clearUploadState();
		clearCookies();
	}

	@Override
	public void clearCookies() {
		CookieManager.getInstance().removeAllCookies(null);
	}

	/** The consumer of this app at the server; the login's verifier goes to the callback. */
	@Override
	public void setOAuthConsumer(String oAuthKey, String oAuthSecret, String oAuthCallback) {
		authManager.setConsumerKeys(oAuthKey, oAuthSecret, serviceProviderDomain);
		preferences.edit().putString("oauth_callback", oAuthCallback).commit();
	}

	/** Logs in with an access token the app holds. */
	@Override
	public void setOAuthCredentials(String key, String secret) {
		authManager.setCredentials(key, secret);
	}

	@Override
	public boolean hasOAuthCredentials() {
		return authManager.isAuthorized();
	}

	/** The access token. */
	@Override
	public String getOAuthKey() {
		return authManager.getConsumer().getToken();
	}

	@Override
	public String getOAuthSecret() {
		return authManager.getConsumer().getTokenSecret();
	}

	/**
	 * Returns a view that shows the server's login page once a request token is fetched off the
	 * main thread; its redirect to the callback completes the login (notifyOAuthCompleted). Without
	 * a request token the view stays empty and the login is reported as failed.
	 */
	@Override
	public View displayOAuthView(final String oAuthCallback) {
		preferences.edit().putString("oauth_callback", oAuthCallback).commit();
		final Context viewContext = activity != null ? activity : context;
		final FrameLayout frame = new FrameLayout(viewContext);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return service.fetchRequestToken(serviceProviderDomain);
			}

			@Override
			protected void onPostExecute(String authorisationUrl) {
				if (authorisationUrl == null) {
					notifyOAuthCompleted(false);
					return;
				}
				frame.addView(new OAuthWebView(viewContext, authorisationUrl, oAuthCallback, SensingLibraryImpl.this).getLayout());
			}
		}.execute();
		return frame;
	}

	@Override
	public boolean retrieveOAuthAccessToken(Uri uri) {
		return service.fetchAccessToken(uri);
	}

	public void notifyOAuthCompleted(boolean success) {
		for (SensingLibraryListener listener : listeners) {
			listener.notifyOAuthCompleted(success);
		}
	}

	public void notifyCustomEvent(String category, Map<String, String> event) {
		for (SensingLibraryListener listener : listeners) {
			listener.notifyCustomEvent(category, event);
		}
	}

	/** Each update of the current trip. */
	@Override
	public void notify(CurrentTripInfo trip) {
		for (SensingLibraryListener listener : listeners) {
			listener.locationChanged();
		}
	}

	@Override
	public void manualTripEndDetected() {
		for (SensingLibraryListener listener : listeners) {
			listener.notifyTripMayHaveEnded();
		}
	}

	@Override
	public void tripsChanged() {
		for (SensingLibraryListener listener : listeners) {
			listener.notifyTripListChanged();
		}
	}

	@Override
	public void incentivesChanged() {
		for (SensingLibraryListener listener : listeners) {
			listener.notifyIncentivesChanged();
		}
	}

	@Override
	public void awardsChanged() {
		for (SensingLibraryListener listener : listeners) {
			listener.notifyAwardsChanged();
		}
	}

	@Override
	public void mobilityProfilesChanged() {
		for (SensingLibraryListener listener : listeners) {
			listener.notifyMobilityProfilesChanged();
		}
	}

	@Override
	public void userPropertiesChanged() {
		for (SensingLibraryListener listener : listeners) {
			listener.notifyUserPropertiesChanged();
		}
	}

	/** The service applies its configuration itself. */
	@Override
	public void sensingConfigurationChanged() {
	}

	@Override
	public void deviceStateChanged(EnumSet<SLDeviceState> state) {
		for (SensingLibraryListener listener : listeners) {
			listener.notifyDeviceState(state);
		}
	}

	/**
	 * A request to the server, off the main thread, for a user who is logged in; report follows
	 * on the main thread.
	 */
	private abstract class ServerTask extends AsyncTask<Void, Void, Boolean> {

		protected abstract boolean load() throws JSONException;

		protected void report(boolean success) {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (service == null || !authManager.isAuthorized()) {
				DebugLog.warn("SensingLibraryImpl", "No OAuth credentials: the server is not asked");
				return false;
			}
			try {
				return load();
			} catch (JSONException e) {
				DebugLog.error("SensingLibraryImpl", "The server's answer is not understood", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			report(success);
		}
	}
}
