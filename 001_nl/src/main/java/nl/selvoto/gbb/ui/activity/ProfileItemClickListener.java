/*
 * Works on the profile's drawer state, all held by the activity: menuAdapter maps a position to a
 * DrawerMenuItem, selectedItem is the profile's own entry, menuItems is the list whose flags are
 * set, and drawerLayout is closed on a repeat tap.
 */
package nl.selvoto.gbb.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import me.nortavel.kit.activity.ModelActivity;

import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.other.DrawerMenuItem;
import nl.selvoto.travelkit.ui.activity.BaseTravelActivity;

/**
 * Handles taps in the profile's drawer: the screen of the tapped item is started and the profile
 * finished, or the drawer just closes when the profile itself is tapped.
 */
class ProfileItemClickListener implements AdapterView.OnItemClickListener
{
    final ProfileActivity activity;

    ProfileItemClickListener(ProfileActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        DrawerMenuItem item = activity.menuAdapter.getMenuItem(position);
        // Items are matched by id, not by instance.
        if (activity.selectedItem != null && activity.selectedItem.getId() == item.getId())
        {
            activity.drawerLayout.closeDrawers();
            return;
        }
        // Every flag is cleared first, so only the tapped item stays selected.
        for (DrawerMenuItem menuItem : activity.menuItems)
        {
            menuItem.setSelected(false);
        }
        item.setSelected(true);
        activity.menuAdapter.notifyDataSetChanged();

        // The menu item's id, cast to int, picks the screen to start.
        Intent intent = TravelkitConfig.getInstance().createActivityIntent(activity.getApplicationContext(), (int) item.getId());
        // -1 is passed for both model ids, and EXTRA_MENU_ID carries the tapped menu id.
        intent.putExtra(ModelActivity.MODEL_ID, -1L);
        intent.putExtra(ModelActivity.MODEL_LOCAL_ID, -1L);
        intent.putExtra(BaseTravelActivity.EXTRA_MENU_ID, (int) item.getId());
        activity.startActivity(intent);
        // Finishing after startActivity takes the profile off the back stack, so Back does not
        // return to it.
        activity.finish();
    }
}
