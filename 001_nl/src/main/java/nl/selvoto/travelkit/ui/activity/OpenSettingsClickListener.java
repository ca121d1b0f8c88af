/*
 * Positive button of the fragment's location-provider prompt; it opens the system location
 * settings through the fragment.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.DialogInterface;

class OpenSettingsClickListener implements DialogInterface.OnClickListener {

    final TripPlannerFragment fragment;

    OpenSettingsClickListener(TripPlannerFragment tripPlannerFragment) {
        this.fragment = tripPlannerFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        fragment.openLocationSettings();
    }
}
