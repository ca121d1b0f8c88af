package nl.selvoto.travelkit.ui.activity;

import android.content.DialogInterface;

class CancelClickListener2 implements DialogInterface.OnClickListener {

    final GeocodeRetryTask task;

    CancelClickListener2(GeocodeRetryTask task) {
        this.task = task;
    }

    /**
     * Does nothing. The dialog still closes after the click.
     */
    @Override
    public void onClick(DialogInterface instanceId, int i) {
    }
}
