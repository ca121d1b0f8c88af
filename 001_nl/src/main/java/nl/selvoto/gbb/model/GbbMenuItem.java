/*
 * Maps numeric menu ids to string and drawable resources using separate if/else and switch chains,
 * so supporting a new id means updating getTitle and getIcon independently.
 */
package nl.selvoto.gbb.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import nl.selvoto.gbb.R;
import nl.selvoto.travelkit.model.other.DrawerMenuItem;

/**
 * Menu entry that overrides the title, background and icon for app-specific ids. Unmatched ids
 * fall back to DrawerMenuItem.
 */
public class GbbMenuItem extends DrawerMenuItem
{

    public GbbMenuItem(int menuId)
    {
        super(menuId);
    }

    @Override
    public String getTitle(Context context)
    {
        // Ids 5, 6, 7, 8 and 123 get resource titles. Ids 1 to 4 and any others, such as 125, take
        // the base title.
        String title = null;
        if (menuId == 5)
        {
            title = context.getString(R.string.profile_title);
        }
        else if (menuId == 6)
        {
            title = context.getString(R.string.news_title);
        }
        else if (menuId == 7)
        {
            title = context.getString(R.string.walking_routes);
        }
        else if (menuId == 8)
        {
            title = context.getString(R.string.my_goed_bezig_bus);
        }
        else if (menuId == 123)
        {
            title = context.getString(R.string.brabant_around_me);
        }
        else
        {
            title = super.getTitle(context);
        }

        return title;
    }

    @Override
    public Drawable getBackground(Context context)
    {
        // selected is a field of the base class. Unselected items always get bg_menu_inactive,
        // while selected ones use the base background.
        if (!selected)
        {
            return context.getResources().getDrawable(R.drawable.bg_menu_inactive);
        }
        return super.getBackground(context);
    }

    @Override
    public Drawable getIcon(Context context)
    {
        Drawable icon = null;
        // The cases cover every id from 1 to 8 plus 123. Ids 125 and 126, which the config's menu
        // list includes, reach default and use the base icon.
        switch(menuId)
        {
            case 1:
                icon = context.getResources().getDrawable(R.drawable.ic_planner_selected);
                break;
            case 4:
                icon = context.getResources().getDrawable(R.drawable.ic_stoptimes_selected);
                break;
            case 5:
                icon = context.getResources().getDrawable(R.drawable.ic_profile_selected);
                break;
            case 123:
                icon = context.getResources().getDrawable(R.drawable.ic_pois);
                break;
            case 6:
                icon = context.getResources().getDrawable(R.drawable.ic_book);
                break;
            case 7:
                icon = context.getResources().getDrawable(R.drawable.ic_wave);
                break;
            case 2:
                icon = context.getResources().getDrawable(R.drawable.ic_settings_selected);
                break;
            case 3:
                icon = context.getResources().getDrawable(R.drawable.ic_info_selected);
                break;
            case 8:
                icon = context.getResources().getDrawable(R.drawable.ic_goed_bezig_bus);
                break;
            default:
                icon = super.getIcon(context);
                break;
        }
        return icon;
    }
}
