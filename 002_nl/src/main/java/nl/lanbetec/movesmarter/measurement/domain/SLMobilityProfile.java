/*
 * A reading that totals observation and travel time, distance, cost, lost time and emissions, with
 * a per-modality breakdown.
 */
package nl.lanbetec.movesmarter.measurement.domain;

import java.util.List;

public interface SLMobilityProfile extends SLReading{
	public long getTotalObservationTime();
	public double getTotalTravelDistance();
	public long getTotalTravelTime();

	public List<SLModalityStatistic> getModalityStatistics();
	public double getTotalCost();
	public long getTotalLostTime();
	
	public List<SLEmission> getTotalEmission();
}
