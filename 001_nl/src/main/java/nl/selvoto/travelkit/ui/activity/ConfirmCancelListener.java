/*
 * Dialog button handler that first asks the activity to choose the home location and only then
 * cancels the dialog.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.DialogInterface;

class ConfirmCancelListener implements DialogInterface.OnClickListener {

    final PlannerRequestNewActivity activity;

    ConfirmCancelListener(PlannerRequestNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.chooseHomeLocation();
        dialog.cancel();
    }
}
