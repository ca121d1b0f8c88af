package nl.lanbetec.movesmarter.measurement.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An Incentive is a prize/gift that can be earned by completing a challenge
 *
 */
public class Incentive extends DomainObject implements SLIncentive {
	/**
	 * Only the field constructor assigns key; JSON-built incentives keep 0.
	 */
	private long key; // Primary key.
	private long id;
	/**
	 * Starts empty so the JSON constructor can append types. The field constructor replaces it
	 * with the given list.
	 */
	private List<SLIncentiveType> incentiveTypes = new ArrayList<SLIncentiveType>();
	private SLReward reward;
	private String description;
	private String name;
	private SLProvider owner;
	private long startDate;
	private long endDate;
	private String imageURL;
	/**
	 * Never set by the JSON constructor, so incentives parsed from JSON always report false.
	 */
	private boolean enabled;

	/**
	 * Create a incentive
	 *
	 * @param key          primary key of Incentive, determined by database
	 * @param id           id of the incentive (unique per type of incentive)
	 * @param incentiveTypes    The incentive types
	 * @param reward indicates what the user receives
	 * @param description  Description of the incentive
	 * @param name         Name of the incentive
	 * @param owner        Owner of the incentive
	 * @param startDate    Date from which the incentive is claimable
	 * @param endDate      Date until which the incentive is claimable
	 * @param imageURL     URL that contains the image representing the incentive
	 * @param enabled      Indicates if the incentive is enabled
	 */

	public Incentive(long key, long id,
                     List<SLIncentiveType> incentiveTypes,
                     SLReward reward, String description, String name, SLProvider owner, long startDate,
	                 long endDate, String imageURL, boolean enabled) {
		super();
		this.key = key;
		this.id = id;
		this.incentiveTypes = incentiveTypes;
		this.reward = reward;
		this.description = description;
		this.name = name;
		this.owner = owner;
		this.startDate = startDate;
		this.endDate = endDate;
		this.imageURL = imageURL;
		this.enabled = enabled;
	}

	/**
	 * Creates a incentive from JSON
	 *
	 * @param json
	 * @throws JSONException
	 */
	public Incentive(JSONObject json) throws JSONException {
		// Extract id
		this.id = json.getLong("id");

		// Extract name, description, dates and image
		this.name = json.optString("name");
		// The id read above is required and throws when missing. description and imageURL fall
		// back to null, whereas name falls back to an empty string.
		this.description = json.optString("description", null);
		// Dates arrive in seconds and are stored in milliseconds, e.g. 86400 becomes 86,400,000. A
		// missing date gives 0.
		this.startDate = 1000L * json.optLong("startDate", 0L);
		this.endDate = 1000L * json.optLong("endDate", 0L);
		this.imageURL = json.optString("imageURL", null);

		// Each element must be a JSON object; any other value throws and aborts the incentive.
		JSONArray incentiveTypesList = json.optJSONArray("incentiveTypes");
		if (incentiveTypesList != null) {
			for (int i = 0; i < incentiveTypesList.length(); i++) {
				JSONObject incentiveTypeJson = incentiveTypesList.getJSONObject(i);
				IncentiveType incentiveType = new IncentiveType(incentiveTypeJson);
				incentiveTypes.add(incentiveType);
			}
		}

		// Extract owner
		JSONObject optJSONObject = json.optJSONObject("owner");
		// Owner and reward stay null when absent.
		if (optJSONObject != null) {
			this.owner = new Provider(optJSONObject);
		}
		JSONObject reward = json.optJSONObject("reward");
		if (reward != null) {
			this.reward = new Reward(reward);
		}
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public List<SLIncentiveType> getIncentiveTypes() {
		return incentiveTypes;
	}

	@Override
	public SLReward getReward() {
		return reward;
	}

	@Override
	public String getDesc() {
		return description;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public SLProvider getOwner() {
		return owner;
	}

	@Override
	public long getStartDate() {
		return startDate;
	}

	@Override
	public long getEndDate() {
		return endDate;
	}

	@Override
	public String getImageURL() {
		return imageURL;
	}

	public boolean isEnabled() {
		return enabled;
	}

}
