package nl.lanbetec.movesmarter.measurement.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IncentiveTypes can be assigned to incentives
 *
 */
public class IncentiveType extends DomainObject implements SLIncentiveType {
	/**
	 * Only the field constructor assigns key; JSON-built types keep 0.
	 */
	private long key;
	private long id;
	private String name;
	private String description;

	/**
	 * Create an incentive type
	 *
	 * @param key                  primary key of IncentiveType, determined by database
	 * @param id                   id of the incentive type
	 * @param name                 Name of the incentive type
	 * @param description          Description of the incentive type
	 */

	public IncentiveType(long key, long id, String name, String description) {
		super();
		this.key = key;
		this.id = id;
		this.description = description;
		this.name = name;
	}

	/**
	 * Creates a incentive type from JSON
	 *
	 * @param json
	 * @throws JSONException
	 */
	public IncentiveType(JSONObject json) throws JSONException {
		// id is required and throws when missing. name falls back to an empty string, and
		// description falls back to null.
		this.id = json.getLong("id");
		// Extract name and description
		this.name = json.optString("name");
		this.description = json.optString("description", null);

	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public String getDesc() {
		return description;
	}

	/**
	 * Returns the same value as getDesc.
	 */
	public String getDescription() {
		return description;
	}

	@Override
	public String getName() {
		return name;
	}

}
