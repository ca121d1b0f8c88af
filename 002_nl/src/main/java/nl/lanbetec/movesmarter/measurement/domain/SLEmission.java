/*
 * Pairs an emission type code with an amount, both read-only.
 */
package nl.lanbetec.movesmarter.measurement.domain;

public interface SLEmission {
	public long getEmissionType ();
	public double getAmount();
}
