package nl.selvoto.travelkit.planner;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import nl.selvoto.travelkit.DrawableIds;
import nl.selvoto.travelkit.model.Line;
import nl.selvoto.travelkit.model.LinePosition;
import nl.selvoto.travelkit.model.LineStop;
import nl.selvoto.travelkit.model.Stop;

/**
 * Map markers of the line position screen: the chosen stop, and the vehicles of its line.
 */
public class MarkerFactory {

	public static MarkerOptions stopMarkerOptions(Context context, LineStop lineStop) {
		Stop stop = lineStop.getStop();
		return new MarkerOptions()
				.position(new LatLng(stop.getLat(), stop.getLon()))
				.title(stop.getTitle())
				.icon(BitmapDescriptorFactory.fromResource(DrawableIds.ic_map_pointer));
	}

	/**
	 * A vehicle of the line at its last known position, titled as "Bus 12".
	 */
	public static MarkerOptions lineMarkerOptions(Context context, LinePosition position, Line line) {
		return new MarkerOptions()
				.position(new LatLng(position.getLat(), position.getLng()))
				.title(TransportModeLabels.modeLabel(context, line.getMode().getType()) + " " + line.getLineNumber())
				.icon(BitmapDescriptorFactory.fromResource(DrawableIds.veolia_bus));
	}
}
