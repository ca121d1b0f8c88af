package nl.selvoto.travelkit.ui.activity;

/**
 * Replaces the departure text with the loading placeholder; runs on the fragment's handler.
 */
class SetFromTextRunnable implements Runnable {
    final String notyet;
    final LoadLocationTask2 parent;

    SetFromTextRunnable(LoadLocationTask2 loadLocationTask, String notyet) {
        this.parent = loadLocationTask;
        this.notyet = notyet;
    }

    @Override
    public void run() {
        parent.fragment.request.setFromDescription(notyet);
    }
}
