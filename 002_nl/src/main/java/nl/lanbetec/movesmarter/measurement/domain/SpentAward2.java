/*
 * Holds one trip reading as an SLTrip, built either from known start and end times or from a JSON
 * object. The id field holds the start time, which the package-private getStartTime and
 * setStartTime share with Trip2; the JSON constructor sets neither start nor end, so Trip2 fills
 * both from its measurement timestamp and validity. Speed is computed in the value constructor but
 * read straight from JSON in the other.
 */
package nl.lanbetec.movesmarter.measurement.domain;

import java.util.ArrayList;
import java.util.List;

import nl.lanbetec.movesmarter.measurement.domain.enumeration.DecisionLevel;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityRole;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityType;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.TravelObjectiveType;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.TripType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpentAward2 extends AbstractReading implements SLTrip {
	/**
	 * Stores the trip start time, read and written through getStartTime and setStartTime.
	 */
	private long id;
	private long endTime;
	private double distance;
	private double speed;
	private TripType type;
	private ModalityType modality;
	private DecisionLevel modalityLevel;
	private ModalityRole userRole;
	private TravelObjectiveType mainObjective;
	private List<SLPersonalPlace> places;
	private List<SLInfraSegment> segments;
	private Double totalCost;
	private int numberOfPassengers;
	private String groupId;

	public SpentAward2(long startTime, long endTime, double distance,
					   TripType type, ModalityType modality,
					   DecisionLevel modalityLevel, ModalityRole userRole,
					   TravelObjectiveType mainObjective,
					   List<SLPersonalPlace> places, Double totalCost,
					   int numberOfPassengers, String groupId) {
		this.id = startTime;
		this.endTime = endTime;
		this.distance = distance;
		// The time span is divided by 1000 before dividing the distance: with distance 1500 and
		// times 0 and 300000, the span becomes 300.0 and speed 5.0.
		speed = distance / ((double) (endTime - startTime) / 1000);
		// A zero span gives Infinity for a nonzero distance and NaN for a zero distance; both are
		// reset to 0. A negative span still gives a negative speed.
		if (Double.isInfinite(speed) || Double.isNaN(speed))
			speed = 0;
		this.type = type;
		this.modality = modality;
		this.modalityLevel = modalityLevel;
		this.userRole = userRole;
		this.mainObjective = mainObjective;
		// The places list is stored as given, and segments is left null by this constructor until
		// setSegments is called.
		this.places = places;
		this.totalCost = totalCost;
		this.numberOfPassengers = numberOfPassengers;
		this.groupId = groupId;
	}

	public SpentAward2(JSONObject obj) throws JSONException {
		speed = obj.getDouble("averageSpeed");
		distance = obj.getDouble("totalDistance");
		// These getInt and getDouble calls throw JSONException when the key is absent, so the
		// whole parse fails.
		type = TripType.fromInt(obj.getInt("tripType"));
		modality = ModalityType.fromInt(obj.getInt("tripModality"));
		modalityLevel = DecisionLevel.fromInt(obj.getInt("tripModalityLevel"));
		// places and segments are never null after this constructor, only empty when their arrays
		// are absent.
		places = new ArrayList<>();
		// The explicit null default makes a missing groupId null.
		groupId = obj.optString("groupId", null);
		JSONArray placesArr = obj.optJSONArray("tripPlaces");
		if (placesArr != null) {
			for (int i = 0; i < placesArr.length(); i++) {
				PersonalPlace place = new PersonalPlace(
						placesArr.getJSONObject(i));
				places.add(place);
			}
		}
		segments = new ArrayList<>();
		JSONArray segmentArr = obj.optJSONArray("infraSegments");
		if (segmentArr != null) {
			for (int i = 0; i < segmentArr.length(); i++) {
				InfraSegment segment = new InfraSegment(
						segmentArr.getJSONObject(i));
				segments.add(segment);
			}
		}
		userRole = ModalityRole.fromInt(obj.getInt("userRole"));
		mainObjective = TravelObjectiveType.fromInt(obj.getInt("tripMainObjective"));

		// isNull is true for an absent key or JSON null, so totalCost stays null unless a value is
		// present.
		if (!obj.isNull("totalCost"))
			totalCost = obj.optDouble("totalCost");
		// numberOfPassengers defaults to 0 when absent.
		numberOfPassengers = obj.optInt("numberOfPassengers", 0);
	}

	@Override
	public TripType getType() {
		return type;
	}

	@Override
	public ModalityType getModality() {
		return modality;
	}

	@Override
	public DecisionLevel getModalityLevel() {
		return modalityLevel;
	}

	/**
	 * Package-private so Trip2 can read the start and end when it wraps this reading.
	 */
	long getStartTime() {
		return id;
	}
	
	long getEndTime() {
		return endTime;
	}

	@Override
	public double getDistance() {
		return distance;
	}

	@Override
	public double getSpeed() {
		return speed;
	}

	@Override
	public List<SLPersonalPlace> getPlaces() {
		return places;
	}

	@Override
	public List<SLInfraSegment> getSegments() {
		return segments;
	}

	@Override
	public ModalityRole getUserRole() {
		return userRole;
	}

	@Override
	public TravelObjectiveType getMainObjective() {
		return mainObjective;
	}

	@Override
	public Double getTotalCost() {
		return totalCost;
	}

	@Override
	public int getNumberOfPassengers() {
		return numberOfPassengers;
	}

	@Override
	public String getGroupId() {
		return groupId;
	}

	/**
	 * Used by Trip2 after JSON parsing, since the JSON constructor leaves start and end at 0.
	 */
	void setStartTime(long startTime) {
		id = startTime;
	}
	
	void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setSegments(List<SLInfraSegment> segments) {
		this.segments = segments;
		
	}
}
