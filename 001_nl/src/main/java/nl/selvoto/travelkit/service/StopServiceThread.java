/*
 * Waits three seconds, then stops the service only if this thread is still the current stop timer
 * and the mode is still 0.
 */
package nl.selvoto.travelkit.service;

import android.os.SystemClock;

class StopServiceThread extends Thread {
    final LocationTrackerService service;

    StopServiceThread(LocationTrackerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        SystemClock.sleep(3000);
        if (this.service.stopTimer == this) {
            this.service.stopTimer = null;
            if (this.service.currentMode == 0) {
                this.service.stopSelf();
            }
        }
    }
}
