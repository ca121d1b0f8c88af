package nl.lanbetec.movesmarter.measurement.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User specifies a user of the system.
 */
public class User2 extends DomainObject {
	private long id;

	public User2(JSONObject jsonObject) throws JSONException {
		// A missing id gives 0 from optLong.
		this.id = jsonObject.optLong("id");
	}
	
	public long getUserId() {
		return id;
	}
}
