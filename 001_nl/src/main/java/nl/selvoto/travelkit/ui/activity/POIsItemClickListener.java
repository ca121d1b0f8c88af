/*
 * Handles taps in the POIs screen's drawer menu. It clears the selected and active flags of every
 * menu item, marks the tapped item, and refreshes the adapter. The tapped item is looked up
 * through the Integer stored as the view's tag, not through position. Tapping the item of the
 * screen already shown only closes the drawer. Any other item starts the activity that
 * TravelkitConfig builds for that item's id and then finishes this one.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import me.nortavel.kit.activity.ModelActivity;

import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.other.DrawerMenuItem;

class POIsItemClickListener implements AdapterView.OnItemClickListener
{
    final POIsActivity activity;

    POIsItemClickListener(POIsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        for (DrawerMenuItem item : activity.menuItems)
        {
            item.setSelected(false);
            item.setActive(false);
        }
        // The view's tag must be an Integer: any other type throws ClassCastException, and a null
        // tag throws NullPointerException when it is unboxed.
        DrawerMenuItem clickedItem = activity.menuAdapter.getMenuItem((Integer) view.getTag());
        activity.menuAdapter.getMenuItem((Integer) view.getTag()).setSelected(true);
        activity.menuAdapter.getMenuItem((Integer) view.getTag()).setActive(true);
        activity.menuAdapter.notifyDataSetChanged();

        // The current screen was chosen again, so only the menu has to close
        if (activity.selectedItem.getId() == clickedItem.getId())
        {
            activity.drawerLayout.closeDrawers();
        }
        else
        {
            Intent intent = TravelkitConfig.getInstance().createActivityIntent(activity.getApplicationContext(), (int)clickedItem.getId());
            // Both model ids go out as -1L, next to the menu id, which is taken from the tapped
            // item and cast from long to int.
            intent.putExtra(ModelActivity.MODEL_ID, -1L);
            intent.putExtra(ModelActivity.MODEL_LOCAL_ID, -1L);
            intent.putExtra(BaseTravelActivity.EXTRA_MENU_ID, (int) clickedItem.getId());
            activity.startActivity(intent);

            activity.selectPosition(position);

            // Finishing after startActivity replaces this screen instead of leaving it on the back
            // stack under the new one.
            activity.finish();
        }
    }
}
