/*
 * A reading describing one trip: its type, modality and the decision level behind it, distance and
 * speed, places and infrastructure segments, the user's role, main objective, cost, passenger
 * count and a group id. Total cost is boxed and may be null, while distance, speed and passenger
 * count are primitives.
 */
package nl.lanbetec.movesmarter.measurement.domain;

import java.util.List;

import nl.lanbetec.movesmarter.measurement.domain.enumeration.DecisionLevel;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityRole;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.ModalityType;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.TravelObjectiveType;
import nl.lanbetec.movesmarter.measurement.domain.enumeration.TripType;

public interface SLTrip extends SLReading {

	public TripType getType();

	public ModalityType getModality();

	public DecisionLevel getModalityLevel();

	public double getDistance();

	public double getSpeed();

	public List<SLPersonalPlace> getPlaces();
	
	public List<SLInfraSegment> getSegments();
	
	public ModalityRole getUserRole();
	
	public TravelObjectiveType getMainObjective();

	public Double getTotalCost();

	public int getNumberOfPassengers();
	
	public String getGroupId();
}
