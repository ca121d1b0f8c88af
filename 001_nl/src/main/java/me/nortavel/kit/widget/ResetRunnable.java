/*
 * A delayed task, posted on touch-down, that rebinds the touched row's holder and so refreshes its
 * texts and images.
 */
package me.nortavel.kit.widget;

class ResetRunnable implements Runnable {
    final ItemTouchListener touchListener;

    ResetRunnable(ItemTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void run() {
        touchListener.holder.bind();
    }
}
