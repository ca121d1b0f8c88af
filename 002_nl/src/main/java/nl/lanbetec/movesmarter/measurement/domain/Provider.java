package nl.lanbetec.movesmarter.measurement.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Incentive provider
 *
 */
public class Provider extends DomainObject implements SLProvider {
	/**
	 * Only the field constructor assigns key; JSON-built providers keep 0.
	 */
	private long key;
	private long id;
	private String name;

	/**
	 * Create a provider
	 *
	 * @param key                  primary key of Provider, determined by database
	 * @param id                   id of the provider
	 * @param name                 Name of the provider
	 */

	public Provider(long key, long id, String name) {
		super();
		this.key = key;
		this.id = id;
		this.name = name;
	}

	/**
	 * Creates a provider from JSON
	 *
	 * @param json
	 * @throws JSONException
	 */
	public Provider(JSONObject json) throws JSONException {
		// Required: getLong throws when "id" is absent. The name below falls back to an empty
		// string.
		this.id = json.getLong("id");
		// Extract name
		this.name = json.optString("name");
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}
}
