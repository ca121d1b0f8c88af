package nl.selvoto.travelkit.ui.activity;

import android.content.DialogInterface;

import nl.selvoto.travelkit.model.TravelLocation;

/**
 * Returns the tapped point of interest to the planner as its arrival (location type 2).
 */
class UseAsArrivalClickListener implements DialogInterface.OnClickListener {

    final POIsActivity activity;
    final TravelLocation location;

    UseAsArrivalClickListener(POIsActivity activity, TravelLocation location) {
        this.activity = activity;
        this.location = location;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.saveLocationAndReturn(location, 2);
    }
}
