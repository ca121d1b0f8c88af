package nl.lanbetec.movesmarter.measurement.domain;

/**
 * Measurement containing a location reading
 *
 */

public class LocationMeasurement extends Measurement {

	/**
	 * Creates a Measurement
	 * 
	 * @param key
	 *            Primary key
	 * @param id
	 *            Measurement ID
	 * @param timestamp
	 *            Timestamp
	 * @param timezone
	 *            Timezone in milliseconds
	 * @param reading
	 *            Measured value
	 */
	public LocationMeasurement(long key, Long id, long timestamp, long timezone, Location2 reading) {
		// Built only from fields. The Location2 becomes the reading, and timezone is expected in
		// milliseconds.
		super(key, id, timestamp, timezone, reading);
	}

}
