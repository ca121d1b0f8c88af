/*
 * Parses a JSON record of spent units into an SLSpentAward: id, scaled timestamp, description,
 * external reference, an optional user, the required unit type and amount, and an optional point
 * type, medal and badge. Only unitType and units are mandatory; getInt and getDouble throw
 * JSONException if either is absent.
 */
package nl.lanbetec.movesmarter.measurement.domain;

import nl.lanbetec.movesmarter.measurement.domain.enumeration.UnitType;

import org.json.JSONException;
import org.json.JSONObject;

public class SpentAward implements SLSpentAward {
	private Long id;
	/**
	 * Holds the value returned by getTimestamp, already multiplied by 1000.
	 */
	private Long suspendType;
	private String description;
	private String externalReference;
	private TripMeasurement user;
	private Double units;
	private UnitType unitType;
	private SLPointType pointType;
	private SLBadge badge;
	private SLMedal medal;

	public SpentAward (JSONObject obj) throws JSONException {
		id = obj.optLong("id");
		// A missing timestamp defaults to 0 and stays 0; a value of 1500 becomes 1500000.
		suspendType = obj.optLong("timestamp", 0) * 1000;
		description = obj.optString("description");
		externalReference = obj.optString("externalReference");
		JSONObject userObj = obj.optJSONObject("user");
		// The user is read through TripMeasurement, which keeps only the nested object's id.
		if (userObj != null)
			user = new TripMeasurement(userObj);
		unitType = UnitType.fromInt(obj.getInt("unitType"));
		units = obj.getDouble("units");
		JSONObject pointTypeObj = obj.optJSONObject("pointType");
		if (pointTypeObj != null)
			pointType = new NamedPoint(pointTypeObj);
		JSONObject medalObj = obj.optJSONObject("medal");
		if (medalObj != null)
			medal = new Medal(medalObj);
		JSONObject badgeObj = obj.optJSONObject("badge");
		if (badgeObj != null)
			badge = new Badge(badgeObj);
	}

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public Long getTimestamp() {
		return suspendType;
	}

	public TripMeasurement getUser() {
		return user;
	}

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

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getExternalReference() {
		return externalReference;
	}
}
