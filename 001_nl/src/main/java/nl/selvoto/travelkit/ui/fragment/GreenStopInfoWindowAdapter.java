/*
 * Builds the map info window for a green-stop marker. It finds the stop in the fragment's stops
 * list whose title equals the marker title, then fills the layout's text views from that stop and
 * from the walks that GreenStopLoader.walksOfStop returns for it. getInfoWindow always returns a
 * view, so Google Maps never falls back to getInfoContents.
 */
package nl.selvoto.travelkit.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.Iterator;
import java.util.List;

import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.planner.GreenStopLoader;
import nl.selvoto.travelkit.model.GreenStop;
import nl.selvoto.travelkit.model.GreenWalk;

class GreenStopInfoWindowAdapter
		implements GoogleMap.InfoWindowAdapter {

	final GreenStopMapFragment fragment;

	GreenStopInfoWindowAdapter(GreenStopMapFragment greenStopMapFragment) {
		this.fragment = greenStopMapFragment;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A new view is inflated on every call, and if no stop matches, the unfilled layout is
		// still returned.
		View view = LayoutInflater.from(this.fragment.getActivity()).inflate(Layout.map_info_window_walk, null, false);
		// find the stop whose title matches the marker
		GreenStop stop = null;
		Iterator iterator = fragment.stops.iterator();
		while (iterator.hasNext()) {
			GreenStop candidate = (GreenStop)iterator.next();
			// Matching is by title, so when two stops share a title the first one in list order
			// wins.
			if (marker.getTitle().equals(candidate.getTitle())) {
				stop = candidate;
				break;
			}
		}
		if (stop != null) {
			// The variable names cross the layout ids: the text1 view holds the walk length and
			// the title view holds the stop title.
			TextView title = (TextView)view.findViewById(android.R.id.text1);
			TextView text1 = (TextView)view.findViewById(android.R.id.title);
			TextView text2 = (TextView)view.findViewById(android.R.id.text2);

			text1.setText(stop.getTitle());

			List walks = GreenStopLoader.walksOfStop(stop);
			if (walks.size() == 1) {
				text2.setText(((GreenWalk)walks.get(0)).getTitle());
				// Brackets are stripped from the length, so "(12 km)" becomes "12 km".
				title.setText(((GreenWalk)walks.get(0)).getLength().replace("(", "").replace(")", ""));
			} else if (walks.size() > 1) {
				// With several walks the length view is hidden and text2 shows the count. With
				// none, only the stop title is filled.
				title.setVisibility(View.GONE);
				text2.setText(this.fragment.getResources().getString(StringResourceIds.walks_amount, new Object[] { Integer.valueOf(walks.size()) }));
			}
		}
		return view;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
}
