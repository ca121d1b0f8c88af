/*
 * Builds ten lists of reward-related domain objects from one JSON response: incentives, badges,
 * medals, providers, point types, incentive types, spent awards and awards, with summaries kept
 * for the last two. The constructor reads each key in turn and turns every array element into its
 * object. A key that is missing or is not an array leaves its list empty. The getters then hand
 * these lists to callers.
 */
package nl.lanbetec.movesmarter.measurement.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overview of incentives, badges, medals, providers, point types and awards
 *
 */

public class AwardOverview extends DomainObject {
	/**
	 * Every list starts empty and is only added to, so no getter ever returns null, even when the
	 * response lacks the key.
	 */
	private List<Incentive> incentives = new ArrayList<Incentive>();
	private List<Badge> badges = new ArrayList<Badge>();
	private List<Medal> medals = new ArrayList<Medal>();
	private List<Provider> incentiveProviders = new ArrayList<Provider>();
	private List<NamedPoint> pointTypes = new ArrayList<NamedPoint>();
	private List<IncentiveType> incentiveTypes = new ArrayList<IncentiveType>();
    private List<Award> awards = new ArrayList<Award>();
    private List<Award> awardsSummaries = new ArrayList<Award>();
	private List<SpentAward> spentAwards = new ArrayList<SpentAward>();
	private List<SpentAward> spentAwardsSummaries = new ArrayList<SpentAward>();

	/**
	 * An element that is not a JSON object, or that its own constructor rejects, throws
	 * JSONException out of here, and no overview is built. For example, an award entry without the
	 * required unitType or units field fails in the Award constructor.
	 */
	public AwardOverview(JSONObject response) throws JSONException {

		// optJSONArray yields null for an absent key, so this null check is what makes each
		// section optional.
		JSONArray incentiveList = response.optJSONArray("incentives");
		if (incentiveList != null) {
			for (int i = 0; i < incentiveList.length(); i++) {
				Incentive dummyIncentive = new Incentive(incentiveList.getJSONObject(i));
				incentives.add(dummyIncentive);
			}
		}

		JSONArray badgeList = response.optJSONArray("badges");
		if (badgeList != null) {
			for (int i = 0; i < badgeList.length(); i++) {
				Badge dummyBadge = new Badge(badgeList.getJSONObject(i));
				badges.add(dummyBadge);
			}
		}

		JSONArray medalList = response.optJSONArray("medals");
		if (medalList != null) {
			for (int i = 0; i < medalList.length(); i++) {
				Medal dummyMedal = new Medal(medalList.getJSONObject(i));
				medals.add(dummyMedal);
			}
		}

		JSONArray providerList = response.optJSONArray("incentiveProviders");
		if (providerList != null) {
			for (int i = 0; i < providerList.length(); i++) {
				Provider dummyIncentiveProvider = new Provider(providerList.getJSONObject(i));
				incentiveProviders.add(dummyIncentiveProvider);
			}
		}

		JSONArray pointTypeList = response.optJSONArray("pointTypes");
		if (pointTypeList != null) {
			for (int i = 0; i < pointTypeList.length(); i++) {
				NamedPoint dummyPointType = new NamedPoint(pointTypeList.getJSONObject(i));
				pointTypes.add(dummyPointType);
			}
		}

		JSONArray incentiveTypeList = response.optJSONArray("incentiveTypes");
		if (incentiveTypeList != null) {
			for (int i = 0; i < incentiveTypeList.length(); i++) {
				IncentiveType dummyIncentiveType = new IncentiveType(incentiveTypeList.getJSONObject(i));
				incentiveTypes.add(dummyIncentiveType);
			}
		}

		// Spent awards and their summaries use the same element type and differ only in the key
		// they are read from.
		JSONArray spListt = response.optJSONArray("spentAwards");
		if (spListt != null) {
			for (int i = 0; i < spListt.length(); i++) {
				SpentAward spa = new SpentAward(spListt.getJSONObject(i));
				spentAwards.add(spa);
			}
		}

		JSONArray spLists = response.optJSONArray("spentAwardsSummaries");
		if (spLists != null) {
			for (int i = 0; i < spLists.length(); i++) {
				SpentAward spa = new SpentAward(spLists.getJSONObject(i));
				spentAwardsSummaries.add(spa);
			}
		}

        // Award parsing also builds nested incentives, trips, medals and badges, so a bad nested
        // entry fails the whole response as well.
        JSONArray aListt = response.optJSONArray("awards");
        if (aListt != null) {
            for (int i = 0; i < aListt.length(); i++) {
                Award spa = new Award(aListt.getJSONObject(i));
                awards.add(spa);
            }
        }

        JSONArray aLists = response.optJSONArray("awardsSummaries");
        if (aLists != null) {
            for (int i = 0; i < aLists.length(); i++) {
                Award spa = new Award(aLists.getJSONObject(i));
                awardsSummaries.add(spa);
            }
        }

	}

	/**
	 * Each getter returns the list held by this object, not a copy, so a caller that changes it
	 * changes the overview.
	 */
	public List<Incentive> getIncentives() {
		return incentives;
	}

	public List<Badge> getBadges() {
		return badges;
	}

	public List<Medal> getMedals() {
		return medals;
	}

	public List<Provider> getIncentiveProviders() {
		return incentiveProviders;
	}

	public List<NamedPoint> getPointTypes() {
		return pointTypes;
	}

	public List<IncentiveType> getIncentiveTypes() {
		return incentiveTypes;
	}

    public List<Award> getAwards() {
        return awards;
    }

	public List<Award> getAwardsSummaries() {
		return awardsSummaries;
	}

	public List<SpentAward> getSpentAwards() { return spentAwards; }

	public List<SpentAward> getSpentAwardsSummaries() { return spentAwardsSummaries; }
}
