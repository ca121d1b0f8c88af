/*
 * Declares the callbacks through which the library reports to the app: loaded results arrive with
 * a success or complete flag, notify methods signal that data such as trips, incentives or awards
 * changed, and others report status, OAuth completion, device state and custom events.
 * Implementers must provide every method, since none has a default.
 */
package nl.lanbetec.movesmarter.measurement;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import nl.lanbetec.movesmarter.measurement.domain.SLAward;
import nl.lanbetec.movesmarter.measurement.domain.SLIncentive;
import nl.lanbetec.movesmarter.measurement.domain.SLMeasurement;
import nl.lanbetec.movesmarter.measurement.domain.SLPeriodStatistic;
import nl.lanbetec.movesmarter.measurement.domain.SLPersonalPlace;
import nl.lanbetec.movesmarter.measurement.domain.SLRegularTrip;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.SLDeviceState;

public interface SensingLibraryListener {

	public abstract void userPropertiesLoaded(Map<String, String> properties);

	/**
	 * Only measuring is primitive; suspended, lastEvent and averageConfidencePercentage are boxed
	 * and may be null, so check them before unboxing.
	 */
	public abstract void statusChanged(boolean measuring, Boolean suspended,
			Long lastEvent, Double averageConfidencePercentage, String status);

	public abstract void locationChanged();

	public abstract void tripMeasurementLoaded(String detailLevel,
			SLMeasurement trip, boolean success);

	public abstract void regularTripLoaded(long detailLevel, SLRegularTrip trip,
			boolean success);

	public abstract void mobilityProfileLoaded(SLMeasurement trip, boolean success);

	/**
	 * Reports with a complete flag rather than success; awardsLoaded below passes two SLAward
	 * lists, the second named spentAwards, plus the same flag.
	 */
	public abstract void incentivesLoaded(List<SLIncentive> localIncentives,
			boolean complete);
	public abstract void awardsLoaded(List<SLAward> localIncentives, List<SLAward> spentAwards, 
			boolean complete);

	public abstract void tripsLoaded(List<SLMeasurement> trips, boolean success);

	public abstract void regularTripsLoaded(List<SLRegularTrip> trips,
			boolean success);

	public abstract void personalPlacesLoaded(List<SLPersonalPlace> places,
			boolean success);

	public abstract void currentTripLocationsLoaded(
			List<SLMeasurement> tripLocations, boolean success);

	public abstract void notifyTripListChanged();

	public abstract void notifyIncentivesChanged();
	
	public abstract void notifyAwardsChanged();

	public abstract void notifyMobilityProfilesChanged();

	public abstract void notifyUserPropertiesChanged();

	public abstract void libraryStarted();

	public abstract void notifyOAuthCompleted(boolean success);

	public abstract void notifyTripMayHaveEnded();

	/**
	 * Receives an EnumSet, so several SLDeviceState values can arrive in one call, and the set can
	 * be empty.
	 */
	public abstract void notifyDeviceState(EnumSet<SLDeviceState> deviceState);

	/**
	 * Statistics come as an array rather than a list as elsewhere; an implementation should allow
	 * for an empty array.
	 */
	public abstract void periodStatisticsLoaded(long statisticsType,
			SLPeriodStatistic[] trips);

	public abstract void awardsSpent(long awardsType, boolean success, String message);
	
	public abstract void notifyCustomEvent(String category, Map<String, String> event);
}
