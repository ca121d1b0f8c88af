/*
 * Read-only point category with an id, name and description.
 */
package nl.lanbetec.movesmarter.measurement.domain;

public interface SLPointType {
	public long getId();
	public String getName();
	public String getDesc();
}
