/*
 * Makes a stored TravelLocation the current user's home location, off the main thread. It loads
 * the location by id, tags it with type 4, attaches it to the user and updates the user row.
 */
package nl.selvoto.travelkit.ui.activity;

import android.os.AsyncTask;

import me.nortavel.ormprovider.loader.EntityLoader;
import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.model.User;

class SaveUserLocationTask extends AsyncTask<Void, Void, Void> {

    final long locationId;
    final SettingsActivity activity;

    SaveUserLocationTask(SettingsActivity settingsActivity, long locationId) {
        activity = settingsActivity;
        this.locationId = locationId;
    }

    @Override
    protected Void doInBackground(Void... ignore) {
        TravelLocation location = (TravelLocation) new EntityLoader(activity.getApplicationContext(),
                TravelLocation.class).findById(locationId);
        EntityLoader loader = new EntityLoader(activity.getApplicationContext(), User.class);
        User user = TravelKitApplication.getCurrentUser(activity.getApplicationContext());
        // The type is set on the in-memory object before it is attached, so the location the user
        // carries already has type 4.
        location.setType(4);
        user.setHomeTravelLocation(location);
        loader.update(user);
        return null;
    }

}
