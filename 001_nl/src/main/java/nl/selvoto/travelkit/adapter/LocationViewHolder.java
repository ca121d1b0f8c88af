package nl.selvoto.travelkit.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Hold views of the ListView to improve its scrolling performance
 */
class LocationViewHolder {
    /**
     * Filled once when a row is inflated, then reached through the row's tag.
     */
    TextView titleView;
    TextView subtitleView;
    ImageView iconView;
}
