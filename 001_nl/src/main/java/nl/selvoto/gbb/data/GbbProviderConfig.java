/*
 * Supplies app-specific settings to the travelkit base configuration: extra model classes, which
 * sync handlers to create, identifiers, the drawer menu, and the activities that menu entries
 * open. Several methods share the same numeric menu ids. getMenuItems decides which entries exist
 * and in what order, createActivityIntent maps an id to a screen, and GbbMenuItem gives each id
 * its title and icon. Ids not handled here fall through to the superclass, both for intents and
 * inside GbbMenuItem.
 */
package nl.selvoto.gbb.data;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.gbb.model.GbbEmailRegistration;
import nl.selvoto.gbb.model.GbbMenuItem;
import nl.selvoto.gbb.model.NewsItem;
import nl.selvoto.gbb.model.NewsItemImage;
import nl.selvoto.gbb.sync.OvApiStopAreaSync;
import nl.selvoto.gbb.sync.OvApiStopsSync;
import nl.selvoto.gbb.ui.activity.GbbMyGoedBezigBusActivity;
import nl.selvoto.gbb.ui.activity.NewsActivity;
import nl.selvoto.gbb.ui.activity.ProfileActivity;
import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.other.DrawerMenuItem;
import nl.selvoto.travelkit.ui.activity.POIsActivity;

public class GbbProviderConfig extends TravelkitConfig
{

    public GbbProviderConfig(Context context, String authority)
    {
        super(context, authority);
    }

    @Override
    public List<Class<?>> getModelClasses()
    {
        // Appends three app model types to the list the superclass returns and hands back that
        // same list, so the base types come first.
        List<Class<?>> modelClasses = super.getModelClasses();

        modelClasses.add(GbbEmailRegistration.class);
        modelClasses.add(NewsItem.class);
        modelClasses.add(NewsItemImage.class);

        return modelClasses;
    }

    @Override
    public BaseSyncHandler createPrimaryRepository(Context context, MutationAggregation mutationAggregation)
    {
        // The primary and local repositories both use the stop-area handler; only the sync
        // repository below uses the stops handler.
        return new OvApiStopAreaSync(context, mutationAggregation);
    }

    @Override
    public BaseSyncHandler createLocalRepository(Context context, MutationAggregation mutationAggregation)
    {
        // Builds a second OvApiStopAreaSync instance, separate from the one
        // createPrimaryRepository returns.
        return new OvApiStopAreaSync(context, mutationAggregation);
    }

    @Override
    public BaseSyncHandler createSyncRepository(Context context, MutationAggregation mutationAggregation)
    {
        return new OvApiStopsSync(context, mutationAggregation);
    }

    @Override
    public String getBaseUrl()
    {
        return "YOUR_API_KEY";
    }

    @Override
    public String getAppId()
    {
        return "YOUR_APP_SECRET";
    }

    @Override
    public List<DrawerMenuItem> getMenuItems()
    {
        List<DrawerMenuItem> menuItems = new ArrayList<DrawerMenuItem>();

        // Menu item ids
        menuItems.add(new GbbMenuItem(1));
        // The order of these adds is the order of the returned list. Ids 125 and 126 have no title
        // or icon case in GbbMenuItem, so those come from DrawerMenuItem.
        menuItems.add(new GbbMenuItem(4));
        menuItems.add(new GbbMenuItem(5));
        menuItems.add(new GbbMenuItem(123));
        menuItems.add(new GbbMenuItem(6));
        menuItems.add(new GbbMenuItem(8));
        menuItems.add(new GbbMenuItem(125));
        menuItems.add(new GbbMenuItem(126));
        menuItems.add(new GbbMenuItem(2));
        menuItems.add(new GbbMenuItem(3));

        return menuItems;
    }

    @Override
    public Intent createActivityIntent(Context context, int menuItem)
    {
        // Only ids 5, 123, 6 and 8 get a screen here. For example, id 4 or 125 reaches the else
        // branch and gets whatever the superclass returns.
        Intent intent = null;
        if (menuItem == 5)
        {
            intent = new Intent(context, ProfileActivity.class);
        }
        else if (menuItem == 123)
        {
            intent = new Intent(context, POIsActivity.class);
        }
        else if (menuItem == 6)
        {
            intent = new Intent(context, NewsActivity.class);
        }
        else if (menuItem == 8)
        {
            intent = new Intent(context, GbbMyGoedBezigBusActivity.class);
        }
        else
        {
            intent = super.createActivityIntent(context, menuItem);
        }
        return intent;
    }

    @Override
    public String getGcmSenderId()
    {
        return "YOUR_GCM_SENDER_ID";
    }

    @Override
    public String getGcmAppId()
    {
        return "YOUR_GCM_APP_ID";
    }

    @Override
    public Class getSettingsActivityClass()
    {
        // The settings screen is the same ProfileActivity that menu id 5 opens.
        return ProfileActivity.class;
    }

}
