/*
 * Positive button of LocationSelectTask's error dialog: asks the activity to fetch details again
 * for the same location that was stored when the dialog was built.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.DialogInterface;

import nl.selvoto.travelkit.model.TravelLocation;

class RetryClickListener implements DialogInterface.OnClickListener {

    final LocationSelectTask owner;
    final TravelLocation location;

    RetryClickListener(LocationSelectTask owner, TravelLocation location) {
        this.owner = owner;
        this.location = location;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int pos) {
        owner.activity.getLocationDetails(location);
    }
}
