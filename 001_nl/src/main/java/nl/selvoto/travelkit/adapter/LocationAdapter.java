/*
 * Feeds a list of TravelLocation rows to an Android list widget. Locations given to the
 * constructor or to setLocations go into one list. The widget reads only a second, shown list,
 * through getCount, getItem and getView. The shown list changes only when the LocationFilter
 * returned by getFilter runs and publishes its copy of all locations. Each row is inflated from
 * search_result once, and its title, subtitle and icon views are kept in a LocationViewHolder
 * stored as the view's tag.
 */
package nl.selvoto.travelkit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.model.TravelLocation;

public class LocationAdapter extends BaseAdapter implements Filterable, ListAdapter {

    /**
     * All locations handed to the adapter
     */
    List<TravelLocation> locations = new ArrayList<>();

    /**
     * Locations currently shown, as published by the filter
     */
    List<TravelLocation> filteredLocations = new ArrayList<>();

    /**
     * Inflater
     */
    private LayoutInflater inflater;

    /**
     * Filter
     */
    private Filter filter;
    /**
     * Kept for getView, which passes it to TravelLocation.getIcon.
     */
    private Context context;

    /**
     * Constructor. Sets the locations
     *
     * @param context
     * @param locations
     */
    public LocationAdapter(Context context, List<TravelLocation> locations) {
        // The inflater is created before setLocations runs, though setLocations itself does not
        // use it.
        inflater = LayoutInflater.from(context);

        // This fills only the full list. getCount stays 0 until the filter publishes, so a new
        // adapter shows no rows until getFilter().filter(...) has run.
        setLocations(locations);
        this.context = context;
    }

    /**
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // Counts the shown list, not the full list.
        return filteredLocations.size();
    }

    /**
     * Location at the given position of the shown locations
     *
     * @param position
     * @return TravelLocation
     */
    public TravelLocation getLocation(int position) {
        // Indexes the shown list, so any position outside 0..getCount()-1 throws
        // IndexOutOfBoundsException.
        return filteredLocations.get(position);
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id, so ids do not follow a location when the list is
        // re-filtered.
        return position;
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocationViewHolder holder;
        // Inflates and builds a holder only for a fresh row. A recycled row already carries its
        // holder as its tag.
        if (convertView == null) {
            convertView = inflater.inflate(Layout.search_result, parent, false);

            holder = new LocationViewHolder();
            holder.titleView = (TextView)convertView.findViewById(Id.txtTopLeft);
            holder.subtitleView = (TextView)convertView.findViewById(Id.txtBottomLeft);
            holder.iconView = (ImageView)convertView.findViewById(android.R.id.icon);

            convertView.setTag(holder);
        }
        TravelLocation loc = getLocation(position);
        // Reads the holder back from the tag, so this works for both fresh and recycled rows.
        holder = (LocationViewHolder)convertView.getTag();

        holder.titleView.setText(loc.getDisplayTitle());
        holder.subtitleView.setText(loc.getSubtitle());
        holder.iconView.setImageDrawable(loc.getIcon(context));

        return convertView;
    }

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return getLocation(position);
    }

    /**
     * Filter that copies all locations into the shown locations
     *
     * @return Filter
     */
    @Override
    public Filter getFilter() {
        // Created on first call and reused afterwards, so every caller shares one LocationFilter
        // bound to this adapter.
        if (filter == null)
            filter = new LocationFilter(this);

        return filter;
    }

    public void setLocations(List<TravelLocation> itineraries) {
        // Clears before copying, so repeated calls replace the list instead of adding to it. A
        // null argument leaves it empty.
        locations.clear();
        if (itineraries != null) {
            locations.addAll(itineraries);
        }

        notifyDataSetChanged();
    }
}
