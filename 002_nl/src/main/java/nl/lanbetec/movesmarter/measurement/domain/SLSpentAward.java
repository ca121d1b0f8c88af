/*
 * Read-only record of spent units: id, time, amount and unit type, a point type, badge or medal, a
 * description and an external reference.
 */
package nl.lanbetec.movesmarter.measurement.domain;

import nl.lanbetec.movesmarter.measurement.domain.enumeration.UnitType;

public interface SLSpentAward {
	public Long getId();

	public Long getTimestamp();
	
	public Double getUnits();

	public UnitType getUnitType();

	public SLPointType getPointType();

	public SLBadge getBadge();

	public SLMedal getMedal();
	public String getDescription();

	public String getExternalReference();
}
