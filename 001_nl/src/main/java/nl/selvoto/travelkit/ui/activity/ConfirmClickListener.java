/*
 * Dialog button handler that sends the user to the location settings through the activity and does
 * nothing to the dialog itself.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final PlannerRequestNewActivity activity;

    ConfirmClickListener(PlannerRequestNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface instanceId, int which) {
        this.activity.openLocationSettings();
    }
}
