/*
 * Read-only badge data: id, name, description, and enabled and disabled image URLs.
 */
package nl.lanbetec.movesmarter.measurement.domain;

public interface SLBadge {
	public long getId();
	public String getName();
	public String getDesc();
	public String getEnabledImageURL();
	public String getDisabledImageURL();
}
