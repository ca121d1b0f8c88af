/*
 * Finds or stores the first geocode result in the local database on a background thread. It then
 * writes that location into the activity's departure fields and, in the workaway UI, its arrival
 * fields of the request. GeocodeResultListener starts it only after checking that the list is
 * non-empty.
 */
package nl.selvoto.travelkit.ui.activity;

import android.os.AsyncTask;

import java.util.List;

import nl.selvoto.travelkit.model.TravelLocation;
import me.nortavel.ormprovider.loader.EntityLoader;

class SaveGeocodeResultTask extends AsyncTask<Void, Void, TravelLocation> {

    final GeocodeResultListener owner;
    final List<TravelLocation> locations;

    SaveGeocodeResultTask(GeocodeResultListener owner, List<TravelLocation> locations) {
        super();
        this.owner = owner;
        this.locations = locations;
    }


    protected TravelLocation findOrCreate(Void... voids) {
        TravelLocation lookupLocation = locations.get(0);
        EntityLoader<TravelLocation> locationLoader = new EntityLoader<TravelLocation>(this.owner.activity, TravelLocation.class);
        // Matches stored rows on both title and sub_title. With several matches the first is used
        // and nothing is inserted, so repeated geocodes of the same place reuse one row.
        List<TravelLocation> localLocations = locationLoader.where("title = ?", new Object[]{lookupLocation.getDisplayTitle()}).and("sub_title = ?", lookupLocation.getSubtitle()).list();
        if (localLocations.size() > 0) {
            lookupLocation = localLocations.get(0);
        } else {
            locationLoader.insert(lookupLocation);
        }
        return lookupLocation;
    }

    protected void applyLocation(TravelLocation location) {
        // Calls AsyncTask's base onPostExecute rather than the override, so this method is not
        // re-entered.
        super.onPostExecute(location);
        this.owner.activity.departureLocation = location;
        // Clearing this flag stops later search results from being saved in the non-workaway UI,
        // because GeocodeResultListener requires shouldGeocode there.
        this.owner.activity.shouldGeocode = false;
        // From fields are filled when from is the current location or the UI is not the workaway
        // one; for example, workawayUi false fills them even when fromIsCurrentLocation is false.
        if(this.owner.activity.fromIsCurrentLocation || !this.owner.activity.workawayUi) {
            this.owner.activity.departureLocation = location;
            this.owner.activity.request.setFromDescription(this.owner.activity.departureLocation.getDisplayText());
            this.owner.activity.request.setFromLat(this.owner.activity.departureLocation.getLat());
            this.owner.activity.request.setFromLong(this.owner.activity.departureLocation.getLon());
            this.owner.activity.request.setFromHref(this.owner.activity.departureLocation.getHref());
        }
        // Runs only in the workaway UI with to set to the current location. Both blocks can run,
        // filling from and to with the same location.
        if (this.owner.activity.toIsCurrentLocation && this.owner.activity.workawayUi) {
            this.owner.activity.arrivalLocation = location;
            this.owner.activity.request.setToDescription(this.owner.activity.arrivalLocation.getDisplayText());
            this.owner.activity.request.setToLat(this.owner.activity.arrivalLocation.getLat());
            this.owner.activity.request.setToLong(this.owner.activity.arrivalLocation.getLon());
            this.owner.activity.request.setToHref(this.owner.activity.departureLocation.getHref());
        }
        this.owner.activity.updateUi();
    }

    @Override
    protected TravelLocation doInBackground(Void... voids) {
        return findOrCreate(voids);
    }

    @Override
    protected void onPostExecute(TravelLocation travelLocation) {
        applyLocation(travelLocation);
    }
}
