/*
 * Declares the contract of the measurement library that an app drives: it registers
 * SensingLibraryListener instances, hands over an Activity, starts the library and then requests
 * trips, places, profiles, incentives, awards and statistics. Most requests return void, and the
 * listener interface declares a matching callback for each kind of data, such as tripsLoaded or
 * awardsLoaded, so results are not read from the call itself. OAuth methods set the consumer, show
 * a login view and store the key and secret, while measuring can be started, stopped and queried.
 */
package nl.lanbetec.movesmarter.measurement;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import java.util.Map;

import nl.lanbetec.movesmarter.measurement.domain.enumeration.SLPeriodType;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.UnitType;

public interface SensingLibraryInterface {
	
	/**
	 * Shared string constants; being compile-time constants they are inlined into callers, so
	 * changing a value needs those callers rebuilt.
	 */
	public static final String LOAD_TRIP_LOCATIONS = "load_trip_locations";
	public static final String LOAD_MOBILITY_PROFILES = "load_mobility_profiles";
	public static final String LOAD_INCENTIVES = "load_incentives";
	public static final String LOAD_AWARDS = "load_awards";
	
	public static final String PERMANENT_NOTIFICATION = "permanent_notification";
	public static final String START_MEASURING_AUTOMATICALLY = "start_measuring_automatically";

	public abstract void addSensingModuleListener(SensingLibraryListener sensingModuleListener);

	public abstract void removeSensingModuleListener(SensingLibraryListener sensingModuleListener);

	public abstract void initActivity(Activity activity);

	/**
	 * Starts the library
	 */
	public abstract void start();

	/**
	 * The void return means trip data has to come back through a listener; SensingLibraryListener
	 * declares tripsLoaded with a success flag for this.
	 */
	public abstract void getTrips(boolean skipCache);

	public abstract void setTripProperty(String tripId, String propertyKey, Object value);

	public abstract void setTripProperties(String tripId, Map<String, Object> properties);

	public abstract void getTripDetails(String tripId);

	public abstract void setSensingPeriod(long startTime, long endTime);

	public abstract void setUserProperties(Map<String, String> properties);

	public abstract void getUserProperties();

	/**
	 * Deprecated and takes Object values, while setLibraryConfiguration below takes String values
	 * only.
	 */
	@Deprecated
	public abstract void setSensingConfiguration(Map<String, Object> configuration);

	public abstract void clearCookies();

	public abstract void setOAuthCredentials(String key, String secret);

	public abstract boolean hasOAuthCredentials();

	/**
	 * Returns a view for the OAuth login.
	 * @param oAuthCallback
	 * @return A view with the OAuth login page
	 */
	public abstract View displayOAuthView(String oAuthCallback);

	public abstract boolean retrieveOAuthAccessToken(Uri uri);

	public abstract String getOAuthKey();

	public abstract String getOAuthSecret();

	public abstract void getCurrentTripLocations();

	public abstract void setOAuthConsumer(String oAuthKey, String oAuthSecret, String oAuthCallback);

	public abstract void setLogging(boolean logging);

	public abstract void setLibraryConfiguration(Map<String, String> libraryConfiguration);

	public abstract void getRegularTrips();

	public abstract void refreshStatus();

	public abstract void getPersonalPlaces();

	public abstract void getMobilityProfile(long timestamp);

	public abstract void getRegularTripDetails(long timestamp);

	public abstract void getIncentives();
	
	/**
	 * Get the incentives for the current user.
	 * @param loadFromServer - If incentives should be loaded from the server.
	 */
	public abstract void getIncentives(boolean loadFromServer);

	public abstract void getAwards();
	
	/**
	 * Get the awards for the current user.
	 * @param loadFromServer - If awards should be loaded from the server.
	 */
	public abstract void getAwards(boolean loadFromServer);

	/**
	 * Declared without abstract, which changes nothing, since interface methods are implicitly
	 * abstract.
	 */
	public void sendFeedback(String message, Long userId, String type);

	public abstract void stopMeasuring();

	public abstract void startMeasuring();

	public abstract void startMeasuringManually();

	public abstract boolean isMeasuring();

	public abstract void logout();

	public abstract void setTripListMaxLength(int tripListMaxLength,
			long tripListMaxTime);

	public abstract int createAccountForUser(String name, String password, String address,
			String studentnummer, String interests);

	public abstract int createAccountForToken(String oauthToken, String oauthTokenSecret,
			String accountName, String interests);

	public abstract void checkDeviceState();

	/**
	 * Returns a long, unlike most requests here; the listener's periodStatisticsLoaded takes a
	 * long as its first parameter alongside the statistics array.
	 */
	public abstract long getPeriodStatistics(SLPeriodType periodType, boolean automatic, long timestamp, long
			periodLength);

	public abstract long getRecentPeriodStatistics(SLPeriodType periodType, boolean recent, long timestamp, long amount);

	/**
	 * Also returns a long; the listener's awardsSpent reports a long type, a success flag and a
	 * message.
	 */
	public abstract long spendAwards(double units, UnitType unittType, long timestamp, String comment, String externalReference);

}
