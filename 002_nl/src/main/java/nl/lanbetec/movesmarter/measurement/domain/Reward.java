/*
 * Holds a reward as a unit type and amount plus an optional point type, medal and badge, built
 * either from values or from a JSON object.
 */
package nl.lanbetec.movesmarter.measurement.domain;

import nl.lanbetec.movesmarter.measurement.domain.enumeration.UnitType;

import org.json.JSONException;
import org.json.JSONObject;

public class Reward extends DomainObject implements SLReward {
	private UnitType unitType;
	private double units;
	private SLPointType pointType;
	private SLMedal medal;
	private SLBadge badge;

	public Reward(UnitType unitType, double units, SLPointType pointType,
				  SLMedal medal, SLBadge badge) {
		this.unitType = unitType;
		this.units = units;
		this.pointType = pointType;
		this.medal = medal;
		this.badge = badge;
	}

	public Reward(JSONObject obj) throws JSONException {
		// unitType and units are required: getInt and getDouble throw JSONException when the key
		// is absent, failing the whole constructor.
		unitType = UnitType.fromInt(obj.getInt("unitType"));
		units = obj.getDouble("units");
		// The three nested objects are optional; each stays null when its key is absent or not an
		// object, so the getters may return null.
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
	public UnitType getUnitType() {
		return unitType;
	}

	public double getUnits() {
		return units;
	}

	public SLPointType getPointType() {
		return pointType;
	}

	public SLMedal getMedal() {
		return medal;
	}

	public SLBadge getBadge() {
		return badge;
	}
}
