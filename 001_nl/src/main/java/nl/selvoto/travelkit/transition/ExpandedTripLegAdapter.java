/*
 * Shows a trip's legs inside the expanded block using the regular TripLegAdapter, but tapping a
 * leg does nothing here.
 */
package nl.selvoto.travelkit.transition;

import java.util.List;

import nl.selvoto.travelkit.adapter.TripLegAdapter;
import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.TripLeg;

class ExpandedTripLegAdapter extends TripLegAdapter {

    final TripBlockExpander expander;

    ExpandedTripLegAdapter(TripBlockExpander expander, PlannerRequest request, List<TripLeg> legs) {

        super(request, legs);
        this.expander = expander;
    }

    @Override
    public void onLegSelected(TripLeg leg) {

    }
}
