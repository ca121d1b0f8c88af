/*
 * Posted by LoadLocationTask for mode 1; when run, it writes its loading message into the
 * request's from description.
 */
package nl.selvoto.travelkit.ui.activity;

class SetSubtitleRunnable implements Runnable {

    final LoadLocationTask task;
    final String message;

    SetSubtitleRunnable(LoadLocationTask task, String message) {
        this.task = task;
        this.message = message;
    }

    @Override
    public void run() {
        this.task.activity.request.setFromDescription(this.message);
    }
}
