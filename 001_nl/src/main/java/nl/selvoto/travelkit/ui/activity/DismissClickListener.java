/*
 * Dialog button handler that cancels its dialog on click, which also fires any cancel listener set
 * on that dialog; it leaves the held activity as it is.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final PlannerRequestNewActivity activity;

    DismissClickListener(PlannerRequestNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
