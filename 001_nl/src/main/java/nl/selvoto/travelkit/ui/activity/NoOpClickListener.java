/*
 * Cancel button of ResolveLocationTask's error dialog; it does nothing, so the location keeps no
 * coordinates and no retry starts.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final ResolveLocationTask task;

    NoOpClickListener(ResolveLocationTask resolveLocationTask) {
        this.task = resolveLocationTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
