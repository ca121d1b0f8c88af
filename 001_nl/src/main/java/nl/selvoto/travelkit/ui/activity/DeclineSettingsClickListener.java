/*
 * Negative button of the fragment's location-provider prompt; declining only cancels the dialog
 * and leaves settings untouched.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.DialogInterface;

class DeclineSettingsClickListener implements DialogInterface.OnClickListener {
    final TripPlannerFragment fragment;

    DeclineSettingsClickListener(TripPlannerFragment tripPlannerFragment) {
        this.fragment = tripPlannerFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
