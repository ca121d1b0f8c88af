/*
 * Loads one TravelLocation by id off the main thread and, when a row is found, makes it the
 * screen's arrival location and copies its display text, latitude, longitude and href into the
 * "to" fields of the screen's request. The lookup runs in doInBackground through loadLocation, and
 * the result reaches applyLocation through onPostExecute on the UI thread, so the screen's fields
 * are written only there.
 */
package nl.selvoto.travelkit.ui.activity;

import android.os.AsyncTask;

import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.travelkit.model.TravelLocation;

class LoadArrivalLocationTask extends AsyncTask<Void, Void, TravelLocation>
{
    final PlannerRequestNewActivity screen;
    final long locationId;

    LoadArrivalLocationTask(PlannerRequestNewActivity screen, long locationId)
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

        // A null result leaves the screen's arrival location and its request exactly as they were.
        if (location != null)
        {
            screen.arrivalLocation = location;
            screen.request.setToDescription(screen.arrivalLocation.getDisplayText());
            screen.request.setToLat(screen.arrivalLocation.getLat());
            screen.request.setToLong(screen.arrivalLocation.getLon());
            screen.request.setToHref(screen.arrivalLocation.getHref());
        }
    }
}
