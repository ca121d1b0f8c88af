/*
 * Read-only incentive: id, types, reward, description, name, owning provider, start and end dates,
 * and an image URL.
 */
package nl.lanbetec.movesmarter.measurement.domain;

import java.util.List;

public interface SLIncentive {
	public long getId();
	public List<SLIncentiveType> getIncentiveTypes();
	public SLReward getReward();
	public String getDesc();
	public String getName();

	public SLProvider getOwner();
	
	public long getStartDate();
	public long getEndDate();
	
	public String getImageURL();
}
