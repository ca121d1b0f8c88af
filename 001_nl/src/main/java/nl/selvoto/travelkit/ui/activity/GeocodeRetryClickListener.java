package nl.selvoto.travelkit.ui.activity;

import android.content.DialogInterface;

/**
 * Try-again button of the place-details error dialog. It stores the task's location as a recent
 * location.
 */
class GeocodeRetryClickListener implements DialogInterface.OnClickListener {

    final GeocodeRetryTask task;

    GeocodeRetryClickListener(GeocodeRetryTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface instanceId, int which) {
        this.task.activity.saveRecentLocation(this.task.location);
    }
}
