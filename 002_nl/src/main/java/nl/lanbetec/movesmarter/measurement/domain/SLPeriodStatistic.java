/*
 * Totals for one period and modality; every numeric getter is boxed and may return null, and
 * emissions come as an Emission array rather than SLEmission.
 */
package nl.lanbetec.movesmarter.measurement.domain;

import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityType;

public interface SLPeriodStatistic {

	public String getPeriod();

	public Long getTotalcount();

	public Long getTotalTime();

	public Double getTotalDistance();

	public Double getTotalCost();

	public Double getTotalCalories();

	public Emission[] getTotalEmission();

	public ModalityType getModality();

	public Long getPeriodStart();

	public Long getPeriodEnd();

}
