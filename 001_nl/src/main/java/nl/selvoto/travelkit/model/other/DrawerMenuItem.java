/*
 * Describes one navigation drawer entry by its numeric menu id and resolves its title, icon and
 * background from that id and its selection state. Each switch knows ids 1 to 4 and 123 to 126,
 * and any other id yields a null title and icon. Selection is a short-lived flag driven by touch
 * highlighting, and defaultSelected is the value that reset() and clearHighlight() restore, so a
 * row marked as default stays selected after a touch ends. The active flag is separate from
 * selection and only drives the side mark from getActivatedDrawable.
 */
package nl.selvoto.travelkit.model.other;

import android.content.Context;
import android.graphics.drawable.Drawable;

import me.nortavel.kit.model.ItemModel;
import me.nortavel.ormprovider.model.SelectableItem;

import nl.selvoto.travelkit.DrawableIds;
import nl.selvoto.travelkit.StringResourceIds;

public class DrawerMenuItem implements ItemModel, SelectableItem {
    /**
     * Value that selected returns to on reset(); it is false unless setDefaultSelected is called.
     */
    protected boolean defaultSelected;
    protected int menuId;
    /**
     * selected changes how the row looks (icon and background) and follows touches, while active
     * only decides whether the side mark is shown.
     */
    protected boolean selected;
    protected boolean active;

    public DrawerMenuItem(int menuId) {
        this.menuId = menuId;
    }

    /**
     * Returns null for any id outside the known set, so callers must cope with a missing title.
     */
    public String getTitle(Context context) {
        switch (this.menuId) {
            case 1:
                return context.getString(StringResourceIds.menu_planner);
            case 2:
                return context.getString(StringResourceIds.menu_settings);
            case 3:
                return context.getString(StringResourceIds.menu_information);
            case 4:
                return context.getString(StringResourceIds.menu_stop_times);
            case 123:
                return context.getString(StringResourceIds.menu_pois);
            case 124:
                return context.getString(StringResourceIds.menu_buzz_and_credits);
            case 125:
                return context.getString(StringResourceIds.menu_green_stops);
            case 126:
                return context.getString(StringResourceIds.menu_notifications);
            default:
                return null;
        }
    }

    /**
     * Only ids 1 to 4 have a separate selected icon; ids 123 to 126 return the same drawable in
     * both branches. For example, id 2 gives ic_settings_selected when selected and ic_settings
     * otherwise. An unknown id matches no case in either switch and falls through to the final
     * null.
     */
    public Drawable getIcon(Context context) {
        if (this.selected) {
            switch (this.menuId) {
                case 1:
                    return context.getResources().getDrawable(DrawableIds.ic_planner_selected);
                case 2:
                    return context.getResources().getDrawable(DrawableIds.ic_settings_selected);
                case 3:
                    return context.getResources().getDrawable(DrawableIds.ic_info_selected);
                case 4:
                    return context.getResources().getDrawable(DrawableIds.ic_stoptimes_selected);
                case 123:
                    return context.getResources().getDrawable(DrawableIds.ic_pois);
                case 124:
                    return context.getResources().getDrawable(DrawableIds.ic_buzz_and_credits);
                case 125:
                    return context.getResources().getDrawable(DrawableIds.ic_green_stops);
                case 126:
                    return context.getResources().getDrawable(DrawableIds.ic_notifications);
            }
        } else {
            switch (this.menuId) {
                case 1:
                    return context.getResources().getDrawable(DrawableIds.ic_planner);
                case 2:
                    return context.getResources().getDrawable(DrawableIds.ic_settings);
                case 3:
                    return context.getResources().getDrawable(DrawableIds.ic_info);
                case 4:
                    return context.getResources().getDrawable(DrawableIds.ic_stoptimes);
                case 123:
                    return context.getResources().getDrawable(DrawableIds.ic_pois);
                case 124:
                    return context.getResources().getDrawable(DrawableIds.ic_buzz_and_credits);
                case 125:
                    return context.getResources().getDrawable(DrawableIds.ic_green_stops);
                case 126:
                    return context.getResources().getDrawable(DrawableIds.ic_notifications);
            }
        }
        return null;
    }

    /**
     * The background depends only on selected, not on active, so the row of the showing screen
     * looks like any other row unless it is also selected.
     */
    public Drawable getBackground(Context context) {
        if (this.selected) {
            return context.getResources().getDrawable(DrawableIds.bg_menu_item_active);
        }
        return context.getResources().getDrawable(DrawableIds.bg_menu_item_clickable);
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    /**
     * A touched row is highlighted as the selected one until the touch ends.
     */
    @Override
    public void setHighlighted(boolean highlighted) {
        setSelected(highlighted);
    }

    @Override
    public void clearHighlight() {
        // Ending a highlight restores the default selection rather than forcing selected to false.
        reset();
    }

    /**
     * Marks the item of the screen that is showing.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The mark beside the item of the screen that is showing; null for the others.
     */
    public Drawable getActivatedDrawable(Context context) {
        return this.active ? context.getResources().getDrawable(DrawableIds.bg_menu_active) : null;
    }

    /**
     * Menu items are all top-level entries.
     */
    public boolean isSubItem() {
        return false;
    }

    @Override
    public void reset() {
        this.selected = this.defaultSelected;
    }

    public void setDefaultSelected(boolean defaultSelected) {
        this.defaultSelected = defaultSelected;
    }

    @Override
    public long getId() {
        // The id is the menu id widened to long, so it matches the key used by the switches.
        return (long) this.menuId;
    }
}
