/*
 * Supplies the rows of the navigation drawer menu from a fixed list of DrawerMenuItem. getView
 * fills each row from its item. A top-level item shows its title in text1, and a sub-item shows it
 * in text2. The row also gets the item's icon and its activated mark. Icons are multiplied by a
 * theme color unless a boolean resource turns this off, and that choice is read once in the
 * constructor. The click listener is stored, but no method shown here uses it.
 */
package nl.selvoto.travelkit.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import nl.selvoto.travelkit.BoolResIds;
import nl.selvoto.travelkit.ColorResources;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.model.other.DrawerMenuItem;

/**
 *
 * This Adapter is for the menu.
 *
 */
public class MenuAdapter extends BaseAdapter {

    /**
     * The list is held as given, without a copy, so changes the caller makes to it show up here.
     * The adapter itself never changes it.
     */
    private final List<DrawerMenuItem> items;

    private final View.OnClickListener clickListener;
    Context context;

    /**
     * True when the app_feature_workaway_ui_flow boolean resource is false. When it is true, icons
     * keep their own colors.
     */
    boolean tintIcons;

    /**
     * Constructor. Sets the items and the click listener
     *
     * @param context
     * @param items
     * @param listener
     */
    public MenuAdapter(final Context context, final List<DrawerMenuItem> items, final View.OnClickListener listener) {
        this.items = items;
        this.clickListener = listener;
        this.context = context;
        tintIcons = !context.getResources().getBoolean(BoolResIds.app_feature_workaway_ui_flow);

    }

    @Override
    public int getCount() {
        return items.size();
    }

    public DrawerMenuItem getMenuItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each row's id comes from its menu item, not from its position.
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(Layout.menu_list_item, parent,false);
        }

        // Tags the row with its position, replacing any tag from an earlier use of the same
        // recycled view.
        convertView.setTag(position);

        TextView title = (TextView) convertView.findViewById(android.R.id.text1);
        TextView subtitle = (TextView) convertView.findViewById(android.R.id.text2);
        ImageView icon = (ImageView) convertView.findViewById(android.R.id.icon);
        ImageView activated = (ImageView) convertView.findViewById(Id.vwActivated);

        // Exactly one of the two text views is visible at a time, so a recycled row cannot keep a
        // stale title in the other view.
        if (!getMenuItem(position).isSubItem()) {
            title.setVisibility(View.VISIBLE);
            title.setText(getMenuItem(position).getTitle(parent.getContext()));
            subtitle.setVisibility(View.GONE);
        }
        else {
            title.setVisibility(View.GONE);
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(getMenuItem(position).getTitle(parent.getContext()));
        }

        //Icon
        Drawable iconDrawable = getMenuItem(position).getIcon(parent.getContext());
        // The MULTIPLY color filter is set on the drawable that getIcon returns, so the tint
        // applies wherever that same drawable is drawn.
        if(tintIcons) {
            iconDrawable.setColorFilter(parent.getResources().getColor(ColorResources.theme_bg_color1_hard), PorterDuff.Mode.MULTIPLY);
        }
        icon.setImageDrawable(iconDrawable);

        // The activated image is set on every call, so a recycled row does not keep the mark of
        // its previous item.
        Drawable mark = getMenuItem(position).getActivatedDrawable(parent.getContext());
        activated.setImageDrawable(mark);

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return getMenuItem(position);
    }

}
