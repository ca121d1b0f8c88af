/*
 * Writes placeholder text into the request's departure description while a picked location's
 * coordinates are looked up.
 */
package nl.selvoto.travelkit.ui.activity;

class SetFromTextRunnable implements Runnable {
    final String notyet;
    final LoadPickedLocationTask parent;

    SetFromTextRunnable(LoadPickedLocationTask loadLocationTask, String notyet) {
        this.parent = loadLocationTask;
        this.notyet = notyet;
    }

    @Override
    public void run() {
        parent.fragment.request.setFromDescription(notyet);
    }
}
