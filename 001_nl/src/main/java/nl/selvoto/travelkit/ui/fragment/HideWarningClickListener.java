/*
 * Collapses a row's warning by hiding the description found in the clicked view's parent, then the
 * clicked close view itself.
 */
package nl.selvoto.travelkit.ui.fragment;

import android.view.View;

import nl.selvoto.travelkit.Id;

class HideWarningClickListener implements View.OnClickListener {
	final StopLineAdapter adapter;

	HideWarningClickListener(StopLineAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		View parentView = (View) view.getParent();
		parentView.findViewById(Id.txtvWarningDescription).setVisibility(View.GONE);
		view.setVisibility(View.GONE);
	}
}
