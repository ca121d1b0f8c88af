/*
 * Loads one TravelLocation by id off the main thread and, when a row is found, makes it the
 * screen's departure location and copies its display text, latitude, longitude and href into the
 * "from" fields of the screen's request. The lookup runs in doInBackground through loadLocation,
 * and the result reaches applyLocation through onPostExecute on the UI thread, so the screen's
 * fields are written only there.
 */
package nl.selvoto.travelkit.ui.activity;

import android.os.AsyncTask;

import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.travelkit.model.TravelLocation;

class LoadDepartureLocationTask extends AsyncTask<Void, Void, TravelLocation>
{
    final PlannerRequestNewActivity screen;
    final long locationId;

    LoadDepartureLocationTask(PlannerRequestNewActivity screen, long locationId)
    {
        super();
        this.screen = screen;
        this.locationId = locationId;
    }

    @Override
    protected TravelLocation doInBackground(Void... params)
    {
        return loadLocation(params);
    }

    @Override
    protected void onPostExecute(TravelLocation travelLocation)
    {
        applyLocation(travelLocation);
    }

    protected TravelLocation loadLocation(Void... params)
    {
        // A new loader is built for each run, on the application context rather than on the screen
        // itself.
        EntityLoader<TravelLocation> loader = new EntityLoader<TravelLocation>(screen.getApplicationContext(), TravelLocation.class);

        return loader.findById(locationId);
    }

    protected void applyLocation(TravelLocation location)
    {
        super.onPostExecute(location);

        // A null result leaves the screen's departure location and its request exactly as they
        // were.
        if (location != null)
        {
            screen.departureLocation = location;
            screen.request.setFromDescription(screen.departureLocation.getDisplayText());
            screen.request.setFromLat(screen.departureLocation.getLat());
            screen.request.setFromLong(screen.departureLocation.getLon());
            screen.request.setFromHref(screen.departureLocation.getHref());
        }
    }
}
