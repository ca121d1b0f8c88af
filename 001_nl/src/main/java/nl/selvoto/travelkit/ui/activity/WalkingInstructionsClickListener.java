/*
 * On the first tap, has the leg detail activity fill the tapped panel through populateRouteInfo.
 * It then removes itself so later taps do nothing.
 */
package nl.selvoto.travelkit.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

class WalkingInstructionsClickListener implements View.OnClickListener {
    final TripLegStopAdapter adapter;
    final LinearLayout layout;

    WalkingInstructionsClickListener(TripLegStopAdapter adapter, LinearLayout layout) {
        this.adapter = adapter;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        adapter.tripActivity.populateRouteInfo((LinearLayout) v);
        this.layout.setOnClickListener(null);
    }
}
