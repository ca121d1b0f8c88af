/*
 * Callback given the chosen travel location; GreenStopMapFragment implements it for its markers.
 */
package nl.selvoto.travelkit.ui.fragment;

import nl.selvoto.travelkit.model.TravelLocation;

public interface OnLocationSelectedListener {
	void onLocationSelected(TravelLocation l);
}
