/*
 * Writes placeholder text into the request's arrival description while a picked location's
 * coordinates are looked up.
 */
package nl.selvoto.travelkit.ui.activity;

class SetToTextRunnable implements Runnable {
    final String notyet;
    final LoadPickedLocationTask parent;

    SetToTextRunnable(LoadPickedLocationTask loadLocationTask, String notyet) {
        this.parent = loadLocationTask;
        this.notyet = notyet;
    }

    @Override
    public void run() {
        parent.fragment.request.setToDescription(notyet);
    }
}
