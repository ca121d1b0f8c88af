package nl.lanbetec.movesmarter.measurement.domain;

import java.util.List;

/**
 * A segment of a trip or regular trip: its locations in order.
 */
public interface SLInfraSegment {
	public List<SLLocation> getLocations();
}
