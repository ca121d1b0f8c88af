/*
 * Negative-button handler of the geocode error dialog that GeocodeRetryTask builds; its click body
 * is empty, so pressing it changes no state.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.DialogInterface;

class GeocodeCancelClickListener implements DialogInterface.OnClickListener {

    final GeocodeRetryTask task;

    GeocodeCancelClickListener(GeocodeRetryTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface instanceId, int i) {
    }
}
