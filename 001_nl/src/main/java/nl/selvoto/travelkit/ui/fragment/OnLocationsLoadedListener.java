/*
 * Callback that receives loaded travel locations together with the four edges of the area they
 * cover.
 */
package nl.selvoto.travelkit.ui.fragment;

import java.util.List;

import nl.selvoto.travelkit.model.TravelLocation;

public interface OnLocationsLoadedListener {
	void onLocationsLoaded(List<TravelLocation> locations, double left, double right, double top, double bottom);
}
