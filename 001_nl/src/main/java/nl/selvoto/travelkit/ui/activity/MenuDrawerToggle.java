package nl.selvoto.travelkit.ui.activity;

import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import me.nortavel.kit.sherlock.SherlockRoboActivity;

/**
 * Drawer toggle of the drawer screens: opening or closing the drawer rebuilds the options menu,
 * which shows the drawer's own items while it is open.
 */
public class MenuDrawerToggle extends ActionBarDrawerToggle
{
    final SherlockRoboActivity activity;

    public MenuDrawerToggle(SherlockRoboActivity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes)
    {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = activity;
    }

    @Override
    public void onDrawerOpened(View drawerView)
    {
        super.onDrawerOpened(drawerView);
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View drawerView)
    {
        super.onDrawerClosed(drawerView);
        activity.supportInvalidateOptionsMenu();
    }
}
