/*
 * Reward content: a unit type and amount, with a point type, medal and badge that Reward may leave
 * null.
 */
package nl.lanbetec.movesmarter.measurement.domain;

import nl.lanbetec.movesmarter.measurement.domain.enumeration.UnitType;

public interface SLReward {
	public UnitType getUnitType();
	public double getUnits();
	public SLPointType getPointType();
	public SLMedal getMedal();
	public SLBadge getBadge();
}
