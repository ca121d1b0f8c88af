/*
 * Fills one row of the leg list from a TripLeg: the mode icon and label, a travel time or
 * direction line, the platform, and the departure and arrival times and places. The view lookups
 * happen once, in the constructor; bind is then called again each time the row is reused, and it
 * finishes by attaching a LegClickListener. The first row takes its departure text from the
 * adapter's request instead of the leg's stop, and the last row does the same for its arrival
 * text. Place names that contain ", " are split into a main line and an extra line.
 */
package nl.selvoto.travelkit.adapter;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.nortavel.ormprovider.logging.Logger;

import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Plurals;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.model.TripLeg;
import nl.selvoto.travelkit.planner.TransportModeLabels;

class LegViewHolder {

	final TripLegAdapter adapter;
	private final View view;

	private final ImageView typeIcon;
	private final TextView typeName;
	private final TextView travelTime;

	private final TextView fromTime;
	private final TextView fromLocation;
	private final TextView fromLocationExtra;

	private final TextView toTime;
	private final TextView toLocation;
	private final TextView toLocationExtra;
	private final TextView platform;
	/**
	 * Stays -1 until the first bind; after that it holds the list position last shown, which bind
	 * compares with 0 and with the adapter's last index.
	 */
	int position = -1;

	/**
	 * Each view is looked up once so that bind does no searching; fromTime is null when the
	 * inflated layout has no such view, and bind checks for that.
	 */
	LegViewHolder(TripLegAdapter tripLegAdapter, View view) {
		adapter = tripLegAdapter;
		this.view = view;
		typeIcon = (ImageView) view.findViewById(Id.imgvType);
		typeName = (TextView) view.findViewById(Id.txtvTravelType);
		travelTime = (TextView) view.findViewById(Id.txtvTravelTime);

		fromTime = (TextView) view.findViewById(Id.txtvFromTime);
		fromLocation = (TextView) view.findViewById(Id.txtvFromLocationMain);
		fromLocationExtra = (TextView) view.findViewById(Id.txtvFromLocationExtra);

		toTime = (TextView) view.findViewById(Id.txtvToTime);
		toLocation = (TextView) view.findViewById(Id.txtvToLocationMain);
		toLocationExtra = (TextView) view.findViewById(Id.txtvToLocationExtra);

		platform = (TextView) view.findViewById(Id.txtvPlatform);
	}

	final void bind(TripLeg leg, int position) {
		Logger.log("updating view of position", position);
		this.position = position;

		typeIcon.setImageResource(leg.getMode().getIconResId(view.getContext()));
		typeName.setText(TransportModeLabels.legLabel(typeName.getResources(), leg));

		String mode = leg.getMode().getName();
		// Modes other than foot, car and bike show a direction line built from the service name,
		// or an empty text when there is no service name.
		if (!mode.equals("foot") && !mode.equals("car") && !mode.equals("bike")) {

			travelTime.setText(leg.getServiceName() == null ? "" : view.getResources().getString(StringResourceIds.direction_1s, leg.getServiceName()));
		}

		int dur = leg.getDuration();
		// Foot, car and bike legs show a duration instead. For example, 135 minutes gives hours 2
		// and minutes 15, and the plural form is picked by the minutes; 45 minutes uses the
		// minutes-only string.
		if (mode.equals("foot") || mode.equals("car") || mode.equals("bike")) {
			if (dur >= 60) {
				int hours = dur / 60;
				int minutes = dur % 60;
				travelTime.setText(view.getResources().getQuantityString(Plurals.amount_hours_minutes, minutes, hours, minutes));
			} else {
				travelTime.setText(view.getResources().getQuantityString(Plurals.amount_minutes, dur, dur));
			}
		}


		// The platform is shown only for the train mode; every other mode hides it, so a reused
		// row drops any platform from an earlier train leg.
		if (mode.equals("train")) {
			platform.setVisibility(View.VISIBLE);
			platform.setText(leg.getDepartureTripLegStop().getPlatform());
		} else {
			platform.setVisibility(View.GONE);
		}

		// The whole time and place block is skipped for layouts that lack the from-time view.
		if (fromTime != null) {
			fromTime.setText(TripLegAdapter.timeFormat.format(leg.getDepartureTripLegStop().getDate().getTime()));
			// The first leg shows what the user asked to travel from rather than the stop name.
			if (position == 0) {
				if (adapter.request.getFromDescription().contains(", ")) {
					// Splitting "Amsterdam, Centraal" gives "Amsterdam" as the main line and
					// "Centraal" as the extra line; any third piece is not shown.
					fromLocation.setText(adapter.request.getFromDescription().split(", ")[0]);
					fromLocationExtra.setText(adapter.request.getFromDescription().split(", ")[1]);
				} else {
					fromLocation.setText(adapter.request.getFromDescription());
					fromLocationExtra.setText("");
				}
			} else if (leg.getDepartureTripLegStop().getName() != null) {
				if (leg.getDepartureTripLegStop().getName().contains(", ")) {
					fromLocation.setText(leg.getDepartureTripLegStop().getName().split(", ")[0]);
					fromLocationExtra.setText(leg.getDepartureTripLegStop().getName().split(", ")[1]);
				} else {
					fromLocation.setText(leg.getDepartureTripLegStop().getName());
					fromLocationExtra.setText("");
				}
			} else {
				// When the stop has no name, the main line shows the unknown-location text and the
				// extra line shows the city, if there is one.
				fromLocation.setText(fromLocation.getResources().getString(StringResourceIds.location_unknown));
				if (leg.getDepartureTripLegStop().getCity() != null) {
					fromLocationExtra.setText(leg.getDepartureTripLegStop().getCity());
				}
			}

			if (leg.getDepartureTripLegStop().getDetails() != null) {
				// Stop details are added after the name as red text in parentheses; the text is
				// run through Html.fromHtml, so the row keeps the styling as spans.
				fromLocation.setText(Html.fromHtml(fromLocation.getText() + " <font color='#d70725'>(" + leg.getDepartureTripLegStop().getDetails() + ")</font>"), TextView.BufferType.SPANNABLE);
			}

			toTime.setText(TripLegAdapter.timeFormat.format(leg.getArrivalTripLegStop().getDate().getTime()));
			// The last row shows the requested destination, the same way the first row shows the
			// requested origin.
			if (position == adapter.getCount() - 1) {
				if (adapter.request.getToDescription().contains(", ")) {
					toLocation.setText(adapter.request.getToDescription().split(", ")[0]);
					toLocationExtra.setText(adapter.request.getToDescription().split(", ")[1]);
				} else {
					toLocation.setText(adapter.request.getToDescription());
					toLocationExtra.setText("");
				}
			} else if (leg.getArrivalTripLegStop().getName() != null) {
				if (leg.getArrivalTripLegStop().getName().contains(", ")) {
					toLocation.setText(leg.getArrivalTripLegStop().getName().split(", ")[0]);
					toLocationExtra.setText(leg.getArrivalTripLegStop().getName().split(", ")[1]);
				} else {
					toLocation.setText(leg.getArrivalTripLegStop().getName());
					toLocationExtra.setText("");
				}
			} else {
				toLocation.setText(toLocation.getResources().getString(StringResourceIds.location_unknown));
				if (leg.getArrivalTripLegStop().getCity() != null) {
					toLocationExtra.setText(leg.getArrivalTripLegStop().getCity());
				}
			}

		}

		view.setOnClickListener(new LegClickListener(this, leg));
	}
}
