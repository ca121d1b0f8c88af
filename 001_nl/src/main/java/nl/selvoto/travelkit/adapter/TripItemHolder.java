/*
 * Holds the views of one trip row, filled in by TripAdapter.getView, and records which position it
 * last showed so that the row is not filled twice.
 */
package nl.selvoto.travelkit.adapter;

import me.nortavel.kit.view.CustomFontTextView;

import nl.selvoto.travelkit.views.TripIconsView;

class TripItemHolder {
	final TripAdapter adapter;
	public CustomFontTextView departureTime;
	public CustomFontTextView arrivalTime;
	public CustomFontTextView changeTimes;
	public TripIconsView tripIcons;

	public CustomFontTextView modalityTime;
	public CustomFontTextView modalityCost;
	public CustomFontTextView modalityPollution;

	public boolean bound;
	/**
	 * Stays -1 until the row is filled for the first time.
	 */
	public int boundPosition = -1;

	TripItemHolder(TripAdapter tripAdapter) {
		adapter = tripAdapter;
	}
}
