/*
 * Runnable that QueryObserver posts while throttled. It replays onChange and then clears
 * delayPending, so that replay cannot post another task.
 */
package me.nortavel.ormsync.observer;

class DelayedChangeTask implements Runnable {

    final QueryObserver observer;
    final boolean selfChange;

    DelayedChangeTask(QueryObserver observer, boolean selfChange) {
        this.observer = observer;
        this.selfChange = selfChange;
    }

    @Override
    public void run() {
        observer.onChange(selfChange);
        observer.delayPending = false;
    }
}
