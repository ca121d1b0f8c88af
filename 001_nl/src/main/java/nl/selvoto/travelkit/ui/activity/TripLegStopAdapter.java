/*
 * Renders the stops of one trip leg as list rows for TripLegDetailActivity, each showing the
 * stop's name, city and HH:mm time. customizeView adds extras only for non-walking legs that are
 * not in small-summary mode. On the first row it reveals a walking-instructions panel when the
 * activity has a route. On the first and last rows it shows an unknown-location label when a stop
 * has neither name nor city.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import me.nortavel.kit.util.LocaleDefaults;
import me.nortavel.kit.view.OnItemClickListener;
import me.nortavel.kit.widget.ListItemAdapter;

import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.model.TripLegStop;

class TripLegStopAdapter extends ListItemAdapter<TripLegStop> {
    final TripLegDetailActivity tripActivity;

    TripLegStopAdapter(TripLegDetailActivity tripActivity, Context context, OnItemClickListener onClickListener, List<TripLegStop> items, int resource, int[] fields, int[] imageFields) {
        super(context, onClickListener, items, resource, fields, imageFields);
        this.tripActivity = tripActivity;
    }

    @Override
    protected void fillTexts(SparseArray<String> texts, Context context, TripLegStop item) {
        // A new formatter is built for each row, in the app's default locale. item.getDate() must
        // be non-null; for example, a stop at 14:05 shows "14:05".
        DateFormat df = new SimpleDateFormat("HH:mm", LocaleDefaults.getDefaultLocale());

        // The name goes through Html.fromHtml so any markup or entities in it become plain text. A
        // null name becomes an empty label.
        texts.put(Id.txtvInfoLabel, Html.fromHtml(item.getName() != null ? item.getName() : "").toString());
        texts.put(Id.txtvInfoSubLabel, item.getCity());
        texts.put(Id.txtvTiming, df.format(item.getDate().getTime()));
    }

    @Override
    protected void fillImages(SparseArray<Drawable> imageSources, Context context, TripLegStop item) {
    }

    @Override
    protected void customizeView(int position, View container) {
        // check if this is one of the "first" or "last" stop items ...
        boolean firstLastItem = position == 0 || position == getCount() - 1;

        // skip extra details for walking legs and small summaries ...
        if (!tripActivity.leg.getMode().isWalking() && !tripActivity.getIntent().getBooleanExtra("nl.selvoto.travelkit.EXTRA_SMALL_SUMMARY", false)) {
            // get current stop ...
            TripLegStop stop = getItemAt(position);

            // The panel is shown and given a click listener only on row 0.
            // WalkingInstructionsClickListener fills it on the first tap.
            if (position == 0 && tripActivity.route != null) {
                LinearLayout walkingInstructions = (LinearLayout) container.findViewById(Id.llWalkingInstructions);
                walkingInstructions.setVisibility(View.VISIBLE);
                walkingInstructions.setOnClickListener(new WalkingInstructionsClickListener(this, walkingInstructions));
            }

            // check if this is a "first/last" stop item and if we have no name or city available ...
            if (firstLastItem &&
                    (stop.getName() == null || stop.getName().equals("")) &&
                    (stop.getCity() == null || stop.getCity().equals(""))) {
                // show "unknown location" text ...
                TextView labelText = (TextView) container.findViewById(Id.txtvInfoLabel);
                labelText.setText(tripActivity.getResources().getString(StringResourceIds.location_unknown));
                labelText.setVisibility(View.VISIBLE);
            }
        }
    }
}
