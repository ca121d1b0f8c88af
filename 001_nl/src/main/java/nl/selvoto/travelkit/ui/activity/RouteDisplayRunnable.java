/*
 * Deferred drawing of an already loaded directions route, run by the leg loader once the leg
 * exists. It decodes the polyline from the leg's departure stop, draws it on the map, then clears
 * pendingAction so it runs only once.
 */
package nl.selvoto.travelkit.ui.activity;

import nl.selvoto.travelkit.model.DirectionsRoute;

class RouteDisplayRunnable implements Runnable {
    final DirectionsRouteLoadTask loader;
    final DirectionsRoute route;

    RouteDisplayRunnable(DirectionsRouteLoadTask directionsRouteLoadTask, DirectionsRoute directionsRoute) {
        this.loader = directionsRouteLoadTask;
        this.route = directionsRoute;
    }

    @Override
    public void run() {
        this.loader.activity.routePoints = DirectionsRoute.decodePolyline(this.route.getOverviewPolyline(), this.loader.activity.leg.getDepartureTripLegStop());
        this.loader.activity.mapFragment.setRoutePoints(this.loader.activity.routePoints);
        this.loader.activity.pendingAction = null;
    }
}
