/*
 * Posted by LoadLocationTask for modes 2 and 3; when run, it writes its loading message into the
 * request's to description.
 */
package nl.selvoto.travelkit.ui.activity;

class SetTitleRunnable implements Runnable {

    final LoadLocationTask task;
    final String message;

    SetTitleRunnable(LoadLocationTask task, String message) {
        this.task = task;
        this.message = message;
    }

    @Override
    public void run() {
        this.task.activity.request.setToDescription(this.message);
    }
}
