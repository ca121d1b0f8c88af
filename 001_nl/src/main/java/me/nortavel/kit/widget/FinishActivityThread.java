/*
 * Closes the reveal view's activity and turns off its closing animation by passing zero for both
 * transitions.
 */
package me.nortavel.kit.widget;

class FinishActivityThread extends Thread {
    final RevealView view;

    FinishActivityThread(RevealView view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.activity.finish();
        this.view.activity.overridePendingTransition(0, 0);
    }
}
