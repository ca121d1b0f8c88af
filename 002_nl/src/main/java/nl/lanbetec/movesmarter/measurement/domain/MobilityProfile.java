/*
 * Holds a user's travel totals, a per-modality breakdown and a list of regular trips, built either
 * from values or from JSON. The JSON form reads the observation, distance and travel-time totals,
 * then parses the statistics and the trips. It then derives total cost, lost time and emissions by
 * summing over the statistics, so at construction those three agree with the statistics list.
 */
package nl.lanbetec.movesmarter.measurement.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User's mobility profile
 *
 */
public class MobilityProfile extends AbstractReading implements SLMobilityProfile {

	private long totalObservationTime;
	private double totalTravelDistance;
	private long totalTravelTime;
	private double totalCost;
	private long totalLostTime;
	private List<SLModalityStatistic> modalityStatistics;
	private List<SLRegularTrip> commuterPattern;
	private List<SLEmission> totalEmission;

	/**
	 * Create a mobility profile
	 *
	 * @param totalObservationTime total observed mobility
	 * @param totalTravelDistance  total travel distance
	 * @param totalTravelTime      total travel time in milliseconds
	 * @param totalCost			   total cost
	 * @param totalLostTime		   total lost (i.e. waited) time in ms
	 */
	public MobilityProfile(long totalObservationTime, double totalTravelDistance, long totalTravelTime, double totalCost, long totalLostTime) {
		// This form leaves the statistics, commuter pattern and emission lists null until the
		// setters supply them.
		super();
		this.totalObservationTime = totalObservationTime;
		this.totalTravelDistance = totalTravelDistance;
		this.totalTravelTime = totalTravelTime;
		this.totalCost = totalCost;
		this.totalLostTime = totalLostTime;
	}

	/**
	 * Creates a mobility profile from JSON
	 *
	 * @param json
	 * @throws JSONException
	 */
	public MobilityProfile(JSONObject json) throws JSONException {
		// JSON times are scaled by 1000 into milliseconds, so 90 becomes 90000; distance is taken
		// unscaled.
		this.totalObservationTime = 1000L * json.getLong("totalObservationTime");
		this.totalTravelDistance = json.getDouble("totalTravelDistance");
		this.totalTravelTime = 1000L * json.getLong("totalTravelTime");

		modalityStatistics = new ArrayList<SLModalityStatistic>();
		JSONArray modalityStatisticsList = json.optJSONArray("modalityStatistics");
		if (modalityStatisticsList != null) {
			for (int i = 0; i < modalityStatisticsList.length(); i++) {
				JSONObject modalityStatisticJson = modalityStatisticsList.getJSONObject(i);
				ModalityStatistic modalityStatistic = new ModalityStatistic(modalityStatisticJson);
				modalityStatistics.add(modalityStatistic);
			}
		}

		commuterPattern = new ArrayList<SLRegularTrip>();
		JSONArray regularTripsList = json.optJSONArray("commuterPattern");
		if (regularTripsList != null) {
			for (int i = 0; i < regularTripsList.length(); i++) {
				JSONObject regularTripJson = regularTripsList.getJSONObject(i);
				SLRegularTrip regularTrip = new RegularTrip(regularTripJson);
				commuterPattern.add(regularTrip);
			}
		}

		// Emissions are summed per emission type. For example, two statistics carrying type 2 with
		// amounts 1.5 and 2.0 give one entry of type 2 with amount 3.5. The first amount of a type
		// is copied into a new Emission, so later addAmount calls never alter the statistics' own
		// emission objects. The cast in the else branch holds because the map only ever receives
		// Emission instances created here.
		Map<Long, SLEmission> emissionMap =  new HashMap<Long, SLEmission>();
		/* Compute the total costs, lost time and emission over the modality statistics */
		totalCost = 0;
		totalLostTime = 0;
		// A statistic's cost and lost time are added as they are, the lost time already in
		// milliseconds. With no statistics, cost and lost time stay zero and the emission list is
		// empty.
		for (SLModalityStatistic ms : modalityStatistics) {
			totalCost += ms.getTotalCost();
			totalLostTime += ms.getLostTime();
			for (SLEmission emission : ms.getTotalEmission()) {
				SLEmission sum = emissionMap.get(emission.getEmissionType());
				if (sum == null) {
					Emission e = new Emission(emission.getEmissionType(), emission.getAmount());
					emissionMap.put(emission.getEmissionType(), e);
				} else {
					((Emission)sum).addAmount(emission.getAmount());
				}
			}
		}
		// The list follows HashMap iteration order, not the order in which the types appeared.
		totalEmission = new ArrayList<SLEmission>(emissionMap.values());
	}

	@Override
	public long getTotalObservationTime() {
		return totalObservationTime;
	}

	@Override
	public double getTotalTravelDistance() {
		return totalTravelDistance;
	}

	@Override
	public long getTotalTravelTime() {
		return totalTravelTime;
	}

	@Override
	public List<SLModalityStatistic> getModalityStatistics() {
		return modalityStatistics;
	}

	public List<SLRegularTrip> getCommuterPattern() {
		return commuterPattern;
	}

	@Override
	public double getTotalCost() {
		return totalCost;
	}

	@Override
	public long getTotalLostTime() {
		return totalLostTime;
	}

	@Override
	public List<SLEmission> getTotalEmission() {
		return totalEmission;
	}

	/**
	 * Both setters replace a list without recomputing the cost, lost time or emission totals.
	 */
	public void setModalityStatistics(List<SLModalityStatistic> modalityStatisticsList) {
		this.modalityStatistics = modalityStatisticsList;
	}

	public void setTotalEmission(List<SLEmission> emissionList) {
		this.totalEmission = emissionList;
	}
}
