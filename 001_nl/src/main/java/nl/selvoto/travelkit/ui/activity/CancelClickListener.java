/*
 * Handles the negative button of the connection error dialog built by LocationSelectTask; clicking
 * it does nothing beyond the dialog's own dismissal.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final LocationSelectTask owner;

    CancelClickListener(LocationSelectTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // do nothing
    }
}
