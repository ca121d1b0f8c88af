/*
 * Retry button of ResolveLocationTask's error dialog; it asks the fragment to resolve the same
 * location again, which runs a new task.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.DialogInterface;

class ResolveRetryClickListener implements DialogInterface.OnClickListener {
    final ResolveLocationTask task;

    ResolveRetryClickListener(ResolveLocationTask resolveLocationTask) {
        this.task = resolveLocationTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.fragment.resolveLocation(task.location);
    }
}
