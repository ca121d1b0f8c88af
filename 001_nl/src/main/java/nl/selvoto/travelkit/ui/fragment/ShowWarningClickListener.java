/*
 * Expands a row's warning when the bar is tapped, showing the description and close icon found
 * inside the clicked view.
 */
package nl.selvoto.travelkit.ui.fragment;

import android.view.View;

import nl.selvoto.travelkit.Id;

class ShowWarningClickListener implements View.OnClickListener {
	final StopLineAdapter adapter;

	ShowWarningClickListener(StopLineAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		view.findViewById(Id.txtvWarningDescription).setVisibility(View.VISIBLE);
		view.findViewById(Id.imgvClose).setVisibility(View.VISIBLE);
	}
}
