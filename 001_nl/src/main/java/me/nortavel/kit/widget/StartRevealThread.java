/*
 * Begins the reveal by calling slideIn(true) on its view.
 */
package me.nortavel.kit.widget;

class StartRevealThread extends Thread {
    final RevealView view;

    StartRevealThread(RevealView view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.slideIn(true);
    }
}
