/*
 * Read-only medal data: id, name, image URL and description.
 */
package nl.lanbetec.movesmarter.measurement.domain;

public interface SLMedal {
	public long getId();
	public String getName();
	public String getImageURL();
	public String getDesc();
}
