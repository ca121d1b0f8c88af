/*
 * Data source for the user loader. It fetches the first User row with its home travel location
 * included. If none exists yet, it has the application create the current user and reads again.
 */
package nl.selvoto.travelkit.ui.activity;

import me.nortavel.ormprovider.loader.DataSource;
import me.nortavel.ormprovider.loader.EntityLoader;
import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.User;

class UserDataProvider implements DataSource {

    final UserLoaderCallbacks callbacks;

    UserDataProvider(UserLoaderCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public Object load() {
        return loadUser();
    }

    public User loadUser() {
        final EntityLoader loader = new EntityLoader<User>(callbacks.activity,
                User.class).include("mHomeTravelLocation");
        User user = (User) loader.findFirst();
        if (user == null) {
            // creates the user as a side effect
            TravelKitApplication.getCurrentUser(callbacks.activity);
            // Reusing the same loader keeps the home-location include on the second read.
            user = (User) loader.findFirst();
        }
        return user;
    }

}
