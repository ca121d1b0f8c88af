/*
 * A named location with type, level and change time, plus how long and what share of time is spent
 * there, and its day-hour and weekday patterns as strings.
 */
package nl.lanbetec.movesmarter.measurement.domain;

public interface SLPersonalPlace {
	public String getName();
	public double getLatitude();
	public double getLongitude();
	public Double getAccuracy();
	
	public Long getId();
	public String getType();
	public Integer getLevel();
	public Long getLastChanged();
	
	public Long getStayDuration();
	public Double getStayPercentage();
	public String getDayhourPattern();
	public String getWeekdayPattern();
}
