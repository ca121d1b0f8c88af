/*
 * A plain list of trip legs copied from the given collection; it keeps a reference to the leg
 * detail activity but adds no behaviour.
 */
package nl.selvoto.travelkit.ui.activity;

import java.util.ArrayList;
import java.util.Collection;

import nl.selvoto.travelkit.model.TripLeg;

class TripLegList extends ArrayList<TripLeg> {
    final TripLegDetailActivity activity;

    TripLegList(TripLegDetailActivity tripLegDetailActivity, Collection<? extends TripLeg> collection) {
        super(collection);
        this.activity = tripLegDetailActivity;
    }
}
