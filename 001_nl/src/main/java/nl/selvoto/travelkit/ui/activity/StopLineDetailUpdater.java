/*
 * Runnable that refreshes the stop-line detail activity by calling its updateView each time it
 * runs.
 */
package nl.selvoto.travelkit.ui.activity;

class StopLineDetailUpdater implements Runnable {

    final StopLineDetailActivity activity;

    StopLineDetailUpdater(StopLineDetailActivity stopLineDetailActivity) {
        activity = stopLineDetailActivity;
    }

    @Override
    public void run() {
        activity.updateView();
    }

}
