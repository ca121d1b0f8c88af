/*
 * Extends SLReading with a position; latitude and longitude are primitives, while the Double
 * getters are boxed and may return null.
 */
package nl.lanbetec.movesmarter.measurement.domain;

public interface SLLocation extends SLReading {

	public double getLatitude();
	
	public double getLongitude();

	public Double getAccuracy();

	public Double getAltitude();

	public Double getSpeed();
	
	public Double getBearing();
	
	public String getStreet();
	
	public String getCity();
	
	public String getCountry();
}
