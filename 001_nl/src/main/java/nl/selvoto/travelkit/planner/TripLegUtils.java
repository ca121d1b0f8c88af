package nl.selvoto.travelkit.planner;

import java.util.ArrayList;
import java.util.List;

import nl.selvoto.travelkit.model.TripLeg;

/**
 * Helpers for showing the legs of a trip.
 */
public class TripLegUtils {

	/**
	 * The legs shown as icons of a trip: walking between two other legs is left out, so only the
	 * walks at the start and the end of a trip show.
	 */
	public static List<TripLeg> getDisplayLegs(List<TripLeg> legs) {
		List<TripLeg> displayLegs = new ArrayList<TripLeg>();
		for (int i = 0; i < legs.size(); i++) {
			boolean transfer = i > 0 && i < legs.size() - 1 && "foot".equals(legs.get(i).getMode().getType());
			if (!transfer) {
				displayLegs.add(legs.get(i));
			}
		}
		return displayLegs;
	}
}
