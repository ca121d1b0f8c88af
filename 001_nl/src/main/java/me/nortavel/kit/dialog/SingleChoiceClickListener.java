/*
 * Turns a tap in the single-choice list into a selection: it looks up the tapped item, hands it to
 * the owning dialog, then cancels the dialog.
 */
package me.nortavel.kit.dialog;

import android.content.DialogInterface;

class SingleChoiceClickListener implements DialogInterface.OnClickListener {

    final SingleChoiceDialog dialog;

    SingleChoiceClickListener(SingleChoiceDialog dialog) { 
        this.dialog = dialog;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        // The labels are built from items in the same order, so the tapped position indexes items
        // directly.
        Object item = dialog.items.get(which);
        dialog.onItemSelected(item);
        dialogInterface.cancel();
    }
}
