/*
 * Calls the activity's updateView when run; LinePositionShowActivity posts it to retry its star
 * menu update.
 */
package nl.selvoto.travelkit.ui.activity;

class UpdateViewRunnable implements Runnable {
    final LinePositionShowActivity activity;
    
    UpdateViewRunnable(LinePositionShowActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        this.activity.updateView();
    }
}
