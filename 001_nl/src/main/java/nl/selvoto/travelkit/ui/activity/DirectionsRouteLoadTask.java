/*
 * Reads the first stored directions route in the background and applies it to the trip leg detail
 * screen on the main thread. With no route, a transit request falls back to walking and the drawn
 * points are cleared. With a route, it stores the route, refreshes the stop list, hides the
 * spinner and draws the decoded polyline. If the leg has not loaded yet, the work is parked in the
 * activity's pendingAction, which the next leg result runs.
 */
package nl.selvoto.travelkit.ui.activity;

import android.os.AsyncTask;

import me.nortavel.kit.widget.ItemListAdapter;
import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.travelkit.model.DirectionsRoute;

class DirectionsRouteLoadTask extends AsyncTask {
    final TripLegDetailActivity activity;

    DirectionsRouteLoadTask(TripLegDetailActivity tripLegDetailActivity) {
        this.activity = tripLegDetailActivity;
    }

    protected DirectionsRoute loadRoute(Void... params) {
        return (DirectionsRoute) new EntityLoader(this.activity, DirectionsRoute.class).findFirst();
    }

    protected void onRouteLoaded(DirectionsRoute directionsRoute) {
        super.onPostExecute(directionsRoute);
        if (directionsRoute == null) {
            // No transit route found: fall back to a walking route
            if (this.activity.travelMode.equals("transit")) {
                if (this.activity.leg != null) {
                    this.activity.requestRoute(this.activity.leg, "walking");
                } else {
                    this.activity.pendingAction = new WalkingRouteRunnable(this);
                }
            }
            // Emptying the points happens in every no-route case, including when the mode was
            // already walking, so no further fallback is attempted.
            this.activity.routePoints.clear();
            return;
        }
        this.activity.route = directionsRoute;
        if (this.activity.stopList.getAdapter() != null) {
            ((ItemListAdapter) this.activity.stopList.getAdapter()).notifyDataSetChanged();
        }
        this.activity.setSupportProgressBarIndeterminateVisibility(false);
        if (this.activity.leg != null) {
            // Decoding starts from the departure stop, which is why this branch needs a loaded leg
            // and otherwise defers to RouteDisplayRunnable.
            this.activity.routePoints = DirectionsRoute.decodePolyline(directionsRoute.getOverviewPolyline(), this.activity.leg.getDepartureTripLegStop());
            this.activity.mapFragment.setRoutePoints(this.activity.routePoints);
            return;
        }
        this.activity.pendingAction = new RouteDisplayRunnable(this, directionsRoute);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadRoute((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onRouteLoaded((DirectionsRoute) result);
    }
}
