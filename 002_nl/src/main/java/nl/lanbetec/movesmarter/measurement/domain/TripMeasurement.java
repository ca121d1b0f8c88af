/*
 * Keeps only the id field of a JSON object as a long, defaulting to 0 when absent; SpentAward uses
 * it for its user.
 */
package nl.lanbetec.movesmarter.measurement.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class TripMeasurement extends DomainObject {
	
	private long userId;

	public TripMeasurement(JSONObject obj) throws JSONException {
		userId = obj.optLong("id");
	}

	public long getId() {
		return userId;
	}

}
