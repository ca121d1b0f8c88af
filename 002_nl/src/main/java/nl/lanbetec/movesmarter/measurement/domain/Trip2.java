/*
 * Measurement whose reading is a SpentAward2 trip; the value constructor takes timestamp and
 * validity from the trip, and the JSON constructor copies them back into the trip.
 */
package nl.lanbetec.movesmarter.measurement.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class Trip2 extends Measurement {

	
	public Trip2(long id, Long remoteId, long timezone, SpentAward2 trip) {
		super(id, remoteId, trip.getStartTime(), timezone, trip);
		setValidity(trip.getEndTime() - trip.getStartTime());
	}

	public Trip2(long id, Long remoteId) {
		super(id, remoteId);
	}

	public Trip2(JSONObject obj) throws JSONException {
		super(obj);
		JSONObject readingObj = obj.optJSONObject("reading");
		if (readingObj != null) {
			SpentAward2 trip = new SpentAward2(readingObj);
			setReading(trip);
			// With timestamp 1000 and validity 600000, the trip gets start 1000 and end 601000.
			long start = getTimestamp();
			long validity = getValidity();
			trip.setStartTime(start);
			trip.setEndTime(start + validity);
		}
	}
}
