/*
 * A trip leg adapter for the trip detail screen that, when a leg is selected, hands that leg to
 * the activity to share.
 */
package nl.selvoto.travelkit.ui.activity;

import java.util.List;

import nl.selvoto.travelkit.adapter.TripLegAdapter;
import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.TripLeg;

class LegSelectListener extends TripLegAdapter {
    final TripDetailActivity activity;

    LegSelectListener(TripDetailActivity tripDetailActivity, PlannerRequest plannerRequest, List<TripLeg> list) {
        // The planner request and leg list go straight to the adapter, and the activity is kept
        // only for the selection callback.
        super(plannerRequest, list);
        this.activity = tripDetailActivity;
    }

    @Override
    public void onLegSelected(TripLeg tripLeg) {
        this.activity.shareTripLeg(tripLeg);
    }
}
