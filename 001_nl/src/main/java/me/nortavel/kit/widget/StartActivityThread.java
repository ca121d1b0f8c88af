/*
 * Starts the reveal view's next intent from its activity, keeps both windows still with the stay
 * animation, and then finishes the current activity.
 */
package me.nortavel.kit.widget;

import me.nortavel.kit.AnimRes;

class StartActivityThread extends Thread {
    final RevealUpdateListener listener;

    StartActivityThread(RevealUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.view.activity.startActivity(this.listener.view.nextIntent);
        this.listener.view.activity.overridePendingTransition(AnimRes.stay, AnimRes.stay);
        this.listener.view.activity.finish();
    }
}
