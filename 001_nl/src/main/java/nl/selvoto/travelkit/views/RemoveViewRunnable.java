/*
 * Runnable that removes one given child view from a TripHeaderView. setWarningsVisible passes it
 * as the end action of a shrink animation.
 */
package nl.selvoto.travelkit.views;

import android.view.View;

class RemoveViewRunnable implements Runnable {

    final TripHeaderView headerView;
    final View view;

    RemoveViewRunnable(TripHeaderView headerView, View view) {
        this.headerView = headerView;
        this.view = view;
    }

    @Override
    public void run() {
        headerView.removeView(view);
    }
}
