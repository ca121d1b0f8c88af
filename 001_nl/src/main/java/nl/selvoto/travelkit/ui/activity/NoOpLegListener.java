/*
 * A trip leg adapter whose selection callback does nothing. The leg detail screen uses it only to
 * render one leg's row into its header view.
 */
package nl.selvoto.travelkit.ui.activity;

import java.util.List;

import nl.selvoto.travelkit.adapter.TripLegAdapter;
import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.TripLeg;

class NoOpLegListener extends TripLegAdapter {
    final TripLegDetailActivity activity;

    NoOpLegListener(TripLegDetailActivity tripLegDetailActivity, PlannerRequest plannerRequest, List<TripLeg> list) {
        super(plannerRequest, list);
        this.activity = tripLegDetailActivity;
    }

    @Override
    public void onLegSelected(TripLeg tripLeg) {
    }
}
