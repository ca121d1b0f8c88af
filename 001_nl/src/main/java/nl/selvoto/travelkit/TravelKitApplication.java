/*
 * Serves as the application base. onCreate loads the server URL and API key once through subclass
 * hooks and keeps them in static fields for the static getters, which return null until onCreate
 * has run. getCurrentUser creates the first User through the subclass when none is stored.
 * getDefaultLocale caches nl_NL, or Locale.US when that locale is unsupported.
 */
package nl.selvoto.travelkit;

import android.app.Application;
import android.content.Context;

import java.util.Locale;

import me.nortavel.kit.util.LocaleUtils;
import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.travelkit.model.User;

public abstract class TravelKitApplication extends Application
{
    private static String serverUrl;
    private static String apiKey;
    private static Locale defaultLocale;

    @Override
    public void onCreate()
    {
        super.onCreate();
        apiKey = loadApiKey();
        serverUrl = loadServerUrl();
    }

    public static String getServerUrl()
    {
        return serverUrl;
    }

    public static String getApiKey()
    {
        return apiKey;
    }

    /**
     * The context's application context must be a TravelKitApplication, or the cast fails. Returns
     * the first stored User after initUser has run for an empty table.
     */
    public static User getCurrentUser(Context context)
    {
        EntityLoader<User> lo = new EntityLoader<User>(context, User.class);
        final int count = lo.count();
        if(count == 0)
        {
            ((TravelKitApplication)context.getApplicationContext()).initUser(context);
        }
        return lo.first();
    }


    protected abstract void initUser(Context context);

    public static Locale getDefaultLocale()
    {
        // Resolved on the first call only and cached after that.
        if(defaultLocale == null)
        {
            defaultLocale = LocaleUtils.parseLocale("nl_NL");
            if(!LocaleUtils.isSupportedLocale(defaultLocale))
            {
                defaultLocale = Locale.US;
            }
        }
        return defaultLocale;
    }

    public abstract String loadServerUrl();

    public abstract String loadApiKey();
}
