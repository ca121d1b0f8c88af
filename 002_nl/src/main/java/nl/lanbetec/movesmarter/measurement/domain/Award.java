package nl.lanbetec.movesmarter.measurement.domain;

import java.util.ArrayList;
import java.util.List;

import nl.lanbetec.movesmarter.measurement.domain.enumeration.UnitType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An Award is a prize/gift that can be earned by completing a trip
 *
 */
public class Award implements SLAward {
	private Long id;
	private Long timestamp;
	private SLIncentive incentive;
	private String reason;
    /**
     * Starts empty so the JSON constructor can append trips. The field constructor replaces it
     * with the given list, which may be null.
     */
    private List<SLMeasurement> trips = new ArrayList<SLMeasurement>();
    private TripMeasurement user;
    private Double units;
    private UnitType unitType;
    private SLPointType pointType;
	private SLBadge badge;
	private SLMedal medal;

	/**
	 * Constructor
	 *
	 * @param id	the id of the award
	 * @param timestamp the timestamp of when it was awarded
	 * @param incentive	the incentive awarded
	 * @param reason    the reason for the award
	 * @param trips the trip(s) which are the cause/origin of the award
	 * @param user the user's data
	 * @param units amount of points/money/rewards
     * @param unitType what type of units
     * @param pointType point type (if awarded points)
     * @param badge badge
     * @param medal medal
	 */
	public Award(Long id, Long timestamp, SLIncentive incentive, String reason, List<SLMeasurement> trips,
                 TripMeasurement user, Double units, UnitType unitType, SLPointType pointType,
		         SLBadge badge, SLMedal medal) {
		super();
		this.id = id;
		this.timestamp = timestamp;
		this.incentive = incentive;
		this.reason = reason;
        this.trips = trips;
        this.user = user;
        this.units = units;
        this.unitType = unitType;
        this.pointType = pointType;
        this.badge = badge;
        this.medal = medal;
	}

	/**
	 * Constructs an award from JSON
	 *
	 * @param json The JSON representation of an award
	 * @throws JSONException
	 */
	public Award(JSONObject json) throws JSONException {
		// Extract id and time
		this.id = json.optLong("id");
		// The JSON carries seconds, which are stored as milliseconds, e.g. 1500 becomes 1,500,000.
		// A missing timestamp gives 0, and optLong also gives an id of 0 when "id" is absent.
		this.timestamp = 1000L * json.optLong("timestamp", 0L);

		// Incentive, user, point type, medal and badge stay null when their objects are absent.
		JSONObject optJSONObject = json.optJSONObject("incentive");
		if (optJSONObject != null) {
			this.incentive = new Incentive(optJSONObject);
		}
		// An absent reason yields an empty string, not null.
		this.reason = json.optString("reason");

		// Each element must be a JSON object and is parsed as Trip2. Any other element throws and
		// aborts the whole award.
		JSONArray tripsList = json.optJSONArray("trips");
		if (tripsList != null) {
			for (int i = 0; i < tripsList.length(); i++) {
				JSONObject tripJson = tripsList.getJSONObject(i);
				Trip2 trip = new Trip2(tripJson);
				trips.add(trip);
			}
		}

        JSONObject optJSUser = json.optJSONObject("user");
		if (optJSUser != null) {
			this.user = new TripMeasurement(optJSUser);
		}

		// Unlike the other fields, unitType and units are required: getInt and getDouble throw
		// JSONException when either is missing.
		this.unitType = UnitType.fromInt(json.getInt("unitType"));
        this.units = json.getDouble("units");

		JSONObject ptType = json.optJSONObject("pointType");
		if (ptType != null) {
			this.pointType = new NamedPoint(ptType);
		}

		JSONObject optMedal = json.optJSONObject("medal");
		if (optMedal != null) {
			this.medal = new Medal(optMedal);
		}

		JSONObject optBadge = json.optJSONObject("badge");
		if (optBadge != null) {
			this.badge = new Badge(optBadge);
		}
	}

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public Long getTimestamp() {
		return timestamp;
	}

	@Override
	public SLIncentive getIncentive() {
		return incentive;
	}

	@Override
	public String getReason() {
		return reason;
	}

	@Override
	public List<SLMeasurement> getTrips() {
		return trips;
	}

	public TripMeasurement getUser() { return user; }

	@Override
	public Double getUnits() {
		return units;
	}

	@Override
	public UnitType getUnitType() {
		return unitType;
	}

	@Override
	public SLPointType getPointType() {
		return pointType;
	}

	@Override
	public SLBadge getBadge() {
		return badge;
	}

	@Override
	public SLMedal getMedal() {
		return medal;
	}
}
