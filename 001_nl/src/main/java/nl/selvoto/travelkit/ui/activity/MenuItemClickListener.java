package nl.selvoto.travelkit.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import me.nortavel.kit.activity.ModelActivity;

import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.other.DrawerMenuItem;

/**
 * Handles taps in the drawer of a BaseTravelActivity: the screen of the tapped item is started and
 * this one finished, or the drawer just closes when the item is the current screen.
 */
class MenuItemClickListener implements AdapterView.OnItemClickListener
{
    final BaseTravelActivity activity;

    MenuItemClickListener(BaseTravelActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        DrawerMenuItem item = activity.menuAdapter.getMenuItem(position);
        if (activity.selectedItem != null && activity.selectedItem.getId() == item.getId())
        {
            activity.closeDrawer();
            return;
        }
        for (DrawerMenuItem menuItem : activity.menuItems)
        {
            menuItem.setSelected(false);
        }
        item.setSelected(true);
        activity.menuAdapter.notifyDataSetChanged();

        Intent intent = TravelkitConfig.getInstance().createActivityIntent(activity.getApplicationContext(), (int) item.getId());
        intent.putExtra(ModelActivity.MODEL_ID, -1L);
        intent.putExtra(ModelActivity.MODEL_LOCAL_ID, -1L);
        intent.putExtra(BaseTravelActivity.EXTRA_MENU_ID, (int) item.getId());
        activity.startActivity(intent);
        activity.finish();
    }
}
