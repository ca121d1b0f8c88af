/*
 * Forwards a click on a leg row to the adapter's onLegSelected, passing the leg that row was bound
 * with.
 */
package nl.selvoto.travelkit.adapter;

import android.view.View;

import nl.selvoto.travelkit.model.TripLeg;

class LegClickListener implements View.OnClickListener {
	final LegViewHolder holder;
	final TripLeg leg;

	LegClickListener(LegViewHolder holder, TripLeg leg) {
		this.holder = holder;
		this.leg = leg;
	}

	@Override
	public void onClick(View v) {
		// The listener is rebuilt on every bind, so a recycled row always reports the leg it shows
		// now.
		holder.adapter.onLegSelected(leg);
	}
}
