/*
 * Wraps one reading with its id, timestamp, timezone, validity and data quality; id and validity
 * are boxed and may be null.
 */
package nl.lanbetec.movesmarter.measurement.domain;

import nl.lanbetec.movesmarter.measurement.domain.enumeration.DataQuality;

public interface SLMeasurement {

	public Long getId();
	public long getTimestamp();
	public long getTimezone();
	public Long getValidity();
	
	public SLReading getReading();
	
	public DataQuality getQuality();
}
