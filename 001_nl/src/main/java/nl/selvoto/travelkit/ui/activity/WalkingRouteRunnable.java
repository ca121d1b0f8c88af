/*
 * Deferred walking fallback for the leg detail screen. Once the leg has loaded, it requests a
 * walking route for that leg and clears pendingAction.
 */
package nl.selvoto.travelkit.ui.activity;

class WalkingRouteRunnable implements Runnable {
    final DirectionsRouteLoadTask loader;

    WalkingRouteRunnable(DirectionsRouteLoadTask directionsRouteLoadTask) {
        this.loader = directionsRouteLoadTask;
    }

    @Override
    public void run() {
        this.loader.activity.requestRoute(this.loader.activity.leg, "walking");
        this.loader.activity.pendingAction = null;
    }
}
