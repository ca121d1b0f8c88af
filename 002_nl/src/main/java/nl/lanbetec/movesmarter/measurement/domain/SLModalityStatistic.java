/*
 * Totals for one modality under a weather condition and rush-hour flag: time, distance, average
 * speed, cost, lost time and emissions per type.
 */
package nl.lanbetec.movesmarter.measurement.domain;

import java.util.List;

import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityType;

public interface SLModalityStatistic {

	public ModalityType getModalityType();
	public String getWeatherCondition();
	public boolean isInRushHour();
	public long getTotalTime();

	public double getTotalDistance();
	public double getAverageSpeed();
	public double getTotalCost();
	public long getLostTime();
	public List<SLEmission> getTotalEmission();
}
