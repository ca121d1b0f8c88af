package nl.lanbetec.movesmarter.measurement.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Badge; visual reward
 *
 */
public class Badge extends DomainObject implements SLBadge {
	/**
	 * Only the field constructor assigns key. JSON-built badges keep 0, and no getter exposes it.
	 */
	private long key;
	private long id;
	private String name;
	private String description;
	private String enabledImageURL;
	private String disabledImageURL;

	/**
	 * Create an badge
	 *
	 * @param key                  primary key of Badge, determined by database
	 * @param id                   id of the badge
	 * @param name                 Name of the badge
	 * @param description          Description of the badge
	 * @param enabledImageURL      URL that contains the image representing the enabled state of the badge
	 * @param disabledImageURL     URL that contains the image representing the disabled state of the badge
	 */

	public Badge(long key, long id, String name, String description,
	             String enabledImageURL, String disabledImageURL) {
		super();
		this.key = key;
		this.id = id;
		this.name = name;
		this.description = description;
		this.enabledImageURL = enabledImageURL;
		this.disabledImageURL = disabledImageURL;
	}

	/**
	 * Creates a badge from JSON
	 *
	 * @param json
	 * @throws JSONException
	 */
	public Badge(JSONObject json) throws JSONException {
		// id is required and throws when missing. name falls back to an empty string, while
		// description and both image URLs fall back to null.
		this.id = json.getLong("id");
		this.name = json.optString("name");
		this.description = json.optString("description", null);
		this.enabledImageURL = json.optString("enabledImageURL", null);
		this.disabledImageURL = json.optString("disabledImageURL", null);
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDesc() {
		return description;
	}

	@Override
	public String getEnabledImageURL() {
		return enabledImageURL;
	}

	@Override
	public String getDisabledImageURL() {
		return disabledImageURL;
	}

}
