package nl.lanbetec.movesmarter.measurement.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Medal; visual reward
 *
 */
public class Medal extends DomainObject implements SLMedal {
	/**
	 * Only the field constructor assigns key; JSON-built medals keep 0.
	 */
	private long key;
	private long id;
	private String name;
	private String description;
	private String imageURL;

	/**
	 * Create a medal
	 *
	 * @param key                  primary key of Medal, determined by database
	 * @param id                   id of the medal
	 * @param name                 Name of the medal
	 * @param description          Description of the medal
	 * @param imageURL             URL that contains the image representing the medal
	 */

	public Medal(long key, long id, String name, String description, String imageURL) {
		super();
		this.key = key;
		this.id = id;
		this.name = name;
		this.description = description;
		this.imageURL = imageURL;
	}

	/**
	 * Creates a medal from JSON
	 *
	 * @param json
	 * @throws JSONException
	 */
	public Medal(JSONObject json) throws JSONException {
		// id is required and throws when missing. name falls back to an empty string, while
		// description and imageURL fall back to null.
		this.id = json.getLong("id");
		// Extract name and description
		this.name = json.optString("name");
		this.description = json.optString("description", null);
		this.imageURL = json.optString("imageURL", null);
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Returns the same value as getDesc.
	 */
	public String getDescription() {
		return description;
	}

	@Override
	public String getDesc() {
		return description;
	}

	@Override
	public String getImageURL() {
		return imageURL;
	}
}
