/*
 * Starts crash reporting after the base application start-up, returns fixed server and key
 * strings, and creates the first user record in the local store.
 */
package nl.selvoto.gbb;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.User;

public class GbbApplication extends TravelKitApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        Crashlytics.start(this);
    }

    @Override
    public String loadServerUrl() {
        return "gbb-android";
    }

    @Override
    public String loadApiKey() {
        return "YOUR_API_KEY";
    }

    /**
     * The user is inserted first; its default longitude is then written with a second, separate
     * update call.
     */
    @Override
    protected void initUser(Context context) {
        EntityLoader<User> ul = new EntityLoader<User>(context, User.class);
        User user = new User(null, null, getApiKey(), getServerUrl());
        ul.insert(user);

        user.setLon(User.defaultLon);
        ul.update(user);
    }
}
