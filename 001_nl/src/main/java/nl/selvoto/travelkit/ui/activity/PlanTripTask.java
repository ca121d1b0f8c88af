/*
 * Submits a prepared PlannerRequest for PlannerRequestNewActivity in the background and then opens
 * the results screen. Off the main thread, submitRequest may attach an access token. It then
 * raises the stored use count of the screen's departure and arrival locations by one each, saves
 * both, and builds a Mutation through TravelIntents. Back on the UI thread, openResults hides the
 * progress indicator and hands the Mutation to the screen.
 */
package nl.selvoto.travelkit.ui.activity;

import android.os.AsyncTask;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.model.Mutation;

import nl.selvoto.travelkit.BoolResIds;
import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.model.geo.GoAboutAccessToken;
import nl.selvoto.travelkit.planner.GoAboutAuth;
import nl.selvoto.travelkit.planner.TravelIntents;

class PlanTripTask extends AsyncTask<Void, Void, Mutation>
{
    final PlannerRequestNewActivity screen;
    final PlannerRequest request;

    PlanTripTask(PlannerRequestNewActivity screen, PlannerRequest request)
    {
        super();
        this.screen = screen;
        this.request = request;
    }

    @Override
    protected Mutation doInBackground(Void... params)
    {
        return submitRequest(params);
    }

    @Override
    protected void onPostExecute(Mutation mutation)
    {
        openResults(mutation);
    }

    protected Mutation submitRequest(Void... params)
    {
        // A token is fetched only when the app_feature_goabout_geocoder boolean resource is on; a
        // null token leaves the request without one.
        if (screen.getResources().getBoolean(BoolResIds.app_feature_goabout_geocoder))
        {
            GoAboutAccessToken accessToken = GoAboutAuth.loadAccessToken(screen.getApplicationContext());
            if (accessToken != null)
            {
                request.setToken(accessToken.getAccessToken());
            }
        }

        // Count how often both locations have been used
        EntityLoader<TravelLocation> locationLoader = new EntityLoader<TravelLocation>(screen, TravelLocation.class);
        // Both screen locations must be non-null here; planTrip starts this task only after
        // checking that.
        screen.departureLocation.setTimesUsed(screen.departureLocation.getTimesUsed() + 1);
        locationLoader.save(screen.departureLocation);
        screen.arrivalLocation.setTimesUsed(screen.arrivalLocation.getTimesUsed() + 1);
        locationLoader.save(screen.arrivalLocation);

        return TravelIntents.createPlannerRequestMutation(screen.getApplicationContext(), request);
    }

    protected void openResults(Mutation mutation)
    {
        super.onPostExecute(mutation);
        // The indicator was switched on by planTrip before it called execute.
        screen.setSupportProgressBarIndeterminateVisibility(false);
        screen.openResults(mutation);
    }
}
