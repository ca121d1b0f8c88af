/*
 * Base adapter for the legs of one planned trip. Subclasses must implement onLegSelected. getView
 * inflates trip_detail_list_item rows and binds a leg through a LegViewHolder kept as the row's
 * tag. It skips binding when the holder already shows the requested position. The request and the
 * shared HH:mm time format are package-visible, presumably for that holder.
 */
package nl.selvoto.travelkit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import me.nortavel.kit.util.LocaleDefaults;
import me.nortavel.ormprovider.logging.Logger;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.TripLeg;

public abstract class TripLegAdapter extends BaseAdapter {

    /**
     * Held as given, without a copy. Each row's count, leg and id read from it.
     */
    private final List<TripLeg> legs;
    final PlannerRequest request;

    /**
     * A single formatter shared by every instance, using the locale from LocaleDefaults at class
     * load.
     */
    static final DateFormat timeFormat = new SimpleDateFormat("HH:mm", LocaleDefaults.getDefaultLocale());

    /**
     * Holds the last holder used by getView. Each call overwrites it, so it does not stay tied to
     * any single row.
     */
    private LegViewHolder holder;

    /**
     * Constructor. Sets the request and its legs
     *
     * @param request
     * @param legs
     */
    public TripLegAdapter(PlannerRequest request, List<TripLeg> legs) {
        this.request = request;
        this.legs = legs;
    }

    @Override
    public int getCount() {
        return legs.size();
    }

    public TripLeg getLeg(int position) {

        return legs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return legs.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(Layout.trip_detail_list_item, parent, false);
            holder = new LegViewHolder(this, convertView);

        } else {
            holder = (LegViewHolder) convertView.getTag();
        }
        // Covers a recycled row whose tag is not a holder, such as one never tagged, by creating a
        // new holder.
        if(holder == null) {
            holder = new LegViewHolder(this, convertView);
        }

        // Binding is skipped when the holder already shows this position. For example, a second
        // getView(3) on the same row only logs. Replacing the list contents at the same positions
        // therefore does not refresh those rows.
        if(holder.position != position) {
            holder.bind(legs.get(position), position);
        }else {
            Logger.log(new Object[]{"updating view, skipping"});
        }

        // Stores the holder so the next reuse of this row finds it.
        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return getLeg(position);
    }

    /**
     * Subclasses decide what happens when a leg is chosen. Nothing in this class calls the method.
     */
    public abstract void onLegSelected(TripLeg leg);
}
