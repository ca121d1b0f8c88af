package nl.lanbetec.movesmarter.measurement.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Measurement containing information about the user's mobility profile
 *
 */

public class ProfileMeasurement extends Measurement {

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
	public ProfileMeasurement(long key, Long id, long timestamp, long timezone, MobilityProfile reading) {
		super(key, id, timestamp, timezone, reading);
	}

	/**
	 * Creates a ProfileMeasurement from JSON
	 * 
	 * @param json
	 * @throws JSONException
	 */
	public ProfileMeasurement(JSONObject json) throws JSONException {
		// Parses id, time, validity, timezone and quality; the reading is left to this
		// constructor.
		super(json);
		// "reading" is required; getJSONObject throws when it is absent.
		MobilityProfile reading = new MobilityProfile(json.getJSONObject("reading"));
		this.setReading(reading);
	}
}
