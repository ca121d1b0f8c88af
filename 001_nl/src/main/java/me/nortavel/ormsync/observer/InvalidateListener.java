/*
 * Callback that QueryObserver calls when a refresh finds changed data.
 */
package me.nortavel.ormsync.observer;

public interface InvalidateListener {
    public void invalidateView();
}
