/*
 * Read-only view of an award: id, time, source incentive, reason, related trips, and the units,
 * unit type, point type, badge and medal granted.
 */
package nl.lanbetec.movesmarter.measurement.domain;

import java.util.List;

import nl.lanbetec.movesmarter.measurement.domain.enumeration.UnitType;

public interface SLAward {
	Long getId();

	Long getTimestamp();
	
	SLIncentive getIncentive();
	
	String getReason();
	
	List<SLMeasurement> getTrips();

	Double getUnits();

	UnitType getUnitType();

	SLPointType getPointType();

	SLBadge getBadge();

	SLMedal getMedal();
}
