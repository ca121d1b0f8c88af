/*
 * Lists trips as rows that show departure and arrival times, a total duration, a cost, CO2, the
 * number of changes and the icons of each leg. getView inflates a row only when no view is
 * recycled, keeps a TripItemHolder in the view's tag, and fills the row only when the holder is
 * not already showing that position. setTrips swaps the list and clears the bound flag of every
 * holder it has made, so each visible row is filled again with the new data. Trips are reached
 * only by index, and the row ids come from each trip's id.
 */
package nl.selvoto.travelkit.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import me.nortavel.kit.util.LocaleDefaults;
import me.nortavel.kit.view.CustomFontTextView;
import me.nortavel.ormprovider.logging.Logger;

import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.model.Trip;
import nl.selvoto.travelkit.views.TripIconsView;

public class TripAdapter extends BaseAdapter {
	/**
	 * Formats departure and arrival dates as 24-hour "HH:mm" in the default locale.
	 */
	final DateFormat timeFormat = new SimpleDateFormat("HH:mm", LocaleDefaults.getDefaultLocale());
	private List<Trip> trips = new ArrayList<>();
	/**
	 * Holds every holder created so far, one per inflated row, so that setTrips can reach them;
	 * the list only grows.
	 */
	private final List<TripItemHolder> holders = new ArrayList<>();


	@Override
	public Object getItem(int position) {
		return getTrip(position);
	}

	@Override
	public int getCount() {
		return trips.size();
	}

	public Trip getTrip(int position) {
		return trips.get(position);
	}

	@Override
	public long getItemId(int position) {
		return trips.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TripItemHolder tripItemHolder;

		// A new row sets its padding and background once here; recycled rows keep these settings
		// and skip the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(Layout.trip_list_item, parent, false);
			tripItemHolder = new TripItemHolder(this);
			holders.add(tripItemHolder);
			tripItemHolder.departureTime = (CustomFontTextView) convertView.findViewById(Id.txtvDepartureTiming);
			tripItemHolder.arrivalTime = (CustomFontTextView) convertView.findViewById(Id.txtvArrivalTiming);
			tripItemHolder.changeTimes = (CustomFontTextView) convertView.findViewById(Id.txtvChangeTimes);
			tripItemHolder.tripIcons = (TripIconsView) convertView.findViewById(Id.tripIcons);
			tripItemHolder.modalityTime = (CustomFontTextView) convertView.findViewById(Id.txtvModalityTime);
			tripItemHolder.modalityCost = (CustomFontTextView) convertView.findViewById(Id.txtvModalityCost);
			tripItemHolder.modalityPollution = (CustomFontTextView) convertView.findViewById(Id.txtvModalityPollution);
			tripItemHolder.modalityTime.setPadding(0, tripItemHolder.modalityTime.getPaddingTop(), tripItemHolder.modalityTime.getPaddingRight(), tripItemHolder.modalityTime.getPaddingBottom());
			LinearLayout llAdditionalModalityInfo = (LinearLayout) convertView.findViewById(Id.llAdditionalModalityInfo);
			llAdditionalModalityInfo.setPadding(0, 0, 0, 0);
			llAdditionalModalityInfo.setBackgroundColor(Color.TRANSPARENT);
			convertView.setTag(tripItemHolder);
		} else {
			tripItemHolder = (TripItemHolder) convertView.getTag();
		}

		// A recycled view is bound again unless it already shows this same position of the current list. A trip with
		// no legs never sets bound, so its row is bound again every time.
		if (tripItemHolder.boundPosition != position || !tripItemHolder.bound) {

			// Durations of an hour or more are formatted by a SimpleDateFormat whose pattern has
			// the hour count quoted as literal text. For 135 minutes, durationMinutes is 15 and
			// durationHours is 2, the pattern becomes "'2':mm", and formatting 135 × 60000 ms in
			// UTC gives "2:15". Durations under an hour use the one-minute text or the minutes
			// text.
			int durationMinutes = trips.get(position).getDuration() % 60;
			String duration = "";

			if (trips.get(position).getDuration() >= 60) {
				int durationHours = (trips.get(position).getDuration() - durationMinutes) / 60;
				Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
				calendar.setTimeInMillis(trips.get(position).getDuration() * 60000);
				SimpleDateFormat durationFormat = new SimpleDateFormat("\'" + durationHours + "\':mm");
				durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				duration = durationFormat.format(calendar.getTime());
			} else if (durationMinutes == 1) {
				duration = convertView.getResources().getString(StringResourceIds.one_minute);
			} else {
				duration = convertView.getResources().getString(StringResourceIds.amount_min, durationMinutes);
			}

			tripItemHolder.modalityTime.setText(duration);

			// The cost string is in cents: "1250" becomes "12,50"; a null cost or one of two
			// characters or fewer shows "-".
			String cost = trips.get(position).getCostSingle100() != null ? trips.get(position).getCostSingle100() : "";
			String prettyCost = "-";
			if (cost.length() > 2) {
				prettyCost = cost.substring(0, cost.length() - 2) + "," + cost.substring(cost.length() - 2);
			}
			tripItemHolder.modalityCost.setText(prettyCost);

			// From 1000 on, CO2 is divided by 1000 and shown with at most one decimal in the
			// kilogram text, so 1500 becomes "1.5"; smaller values go into the plain text
			// unchanged.
			if (trips.get(position).getCo2() >= 1000) {
				tripItemHolder.modalityPollution.setText(convertView.getResources().getString(StringResourceIds.pollution_kg,
						new DecimalFormat("#.#").format(trips.get(position).getCo2() / 1000.0)));
			} else {
				tripItemHolder.modalityPollution.setText(convertView.getResources().getString(StringResourceIds.pollution, trips.get(position).getCo2()));
			}

			Logger.log("updating view of position", position);
			tripItemHolder.departureTime.setText(timeFormat.format(trips.get(position).getDepartureDate().getTime()));
			tripItemHolder.arrivalTime.setText(timeFormat.format(trips.get(position).getArrivalDate().getTime()));
			tripItemHolder.tripIcons.setTripLegs(trips.get(position).getTripLegs());
			tripItemHolder.tripIcons.layoutIcons();

			// Only a trip with at least one leg marks the holder as bound.
			if (trips.get(position).getTripLegs().size() > 0) {
				tripItemHolder.bound = true;
			}

			// Above one change the plural text is used, exactly one uses the single text, and zero
			// or fewer shows the no-changes text.
			if (trips.get(position).getInterchanges() > 1) {
				tripItemHolder.changeTimes.setText(parent.getResources().getString(StringResourceIds.change_times, trips.get(position).getInterchanges()));
			} else if (trips.get(position).getInterchanges() > 0) {
				tripItemHolder.changeTimes.setText(parent.getResources().getString(StringResourceIds.change_times_single, trips.get(position).getInterchanges()));
			} else {
				tripItemHolder.changeTimes.setText(StringResourceIds.no_changes);
			}
			// The position is stored together with bound, and getView checks both before it fills
			// the row again.
			tripItemHolder.boundPosition = position;
		}

		return convertView;
	}

	/**
	 * Rows showing the same positions would otherwise keep the old trips' data, so every known
	 * holder is marked as not bound.
	 */
	public void setTrips(List<Trip> trips) {
		this.trips = trips;
		for (TripItemHolder holder : holders) {
			holder.bound = false;
		}
	}
}
