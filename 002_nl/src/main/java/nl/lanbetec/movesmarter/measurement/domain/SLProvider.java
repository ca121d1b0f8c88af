package nl.lanbetec.movesmarter.measurement.domain;

/**
 * The provider that owns an incentive.
 */
public interface SLProvider {
	public long getId();
	public String getName();
}
