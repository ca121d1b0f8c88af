/*
 * A recurring trip: weekday, departure and arrival times, count, the places and infrastructure
 * segments it passes, travel-time figures with SD variants, pattern strings, route and via names,
 * distance, modality and last change time. Every getter returns a primitive or an object, never a
 * boxed number.
 */
package nl.lanbetec.movesmarter.measurement.domain;

import java.util.List;

import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityType;

public interface SLRegularTrip {

	public String getName();

	public int getWeekDay();

	public long getDepartureTime();

	public long getArrivalTime();

	public long getTotalCount();

	public List<SLPersonalPlace> getPlaces();

	public List<SLInfraSegment> getSegments();

	public long getId();

	public long getDepartureTimeSD();
	
	public long getTravelTime();
	public long getTravelTimeSD();
	public long getFastestTravelTime();

	public String getWeekdayPattern();

	public String getDayhourPattern();

	public String getTraveltimePattern();
	
	public String getRouteName();

	public double getTotalDistance();
	
	public long getLastChanged();

	public ModalityType getTripModality();
	
	public String getViaName();
}
