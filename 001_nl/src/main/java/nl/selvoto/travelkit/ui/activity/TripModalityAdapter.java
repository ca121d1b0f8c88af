/*
 * Fills each row of the mode-choice list from one Trip: the name with a rounded distance, the
 * price, CO2, travel time and, for "ov" or strategy-less trips, the transfer count. The trip's
 * icon is also shown, and rows alternate between two background drawables.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import me.nortavel.kit.view.OnItemClickListener;
import me.nortavel.kit.widget.ListItemAdapter;
import me.nortavel.ormprovider.logging.Logger;

import nl.selvoto.travelkit.DrawableIds;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.model.Trip;
import nl.selvoto.travelkit.model.TripLeg;

class TripModalityAdapter extends ListItemAdapter<Trip> {
    final TripModalityChooseActivity activity;

    TripModalityAdapter(TripModalityChooseActivity activity, Context context, OnItemClickListener onClickListener, List<Trip> items, int resource, int[] fields, int[] imageFields) {
        super(context, onClickListener, items, resource, fields, imageFields);
        this.activity = activity;
    }

    @Override
    protected void fillTexts(SparseArray<String> texts, Context context, Trip item) {
        // The distance is cut down to a multiple of 100 and divided by 1000, so 2345 gives 2.3.
        // Anything below 0.1, such as 50 (which gives 0), is raised to 0.1.
        float distance = (item.getDistance() - (item.getDistance() % 100)) / 1000.0f;
        if (distance < 0.1) {
            // show at least a distance of 0,1 km ...
            distance = 0.1f;
        }

        // set texts ...
        texts.put(Id.txtvName, item.getModalityName(context) + " (" + Float.toString(distance) + " " + activity.getString(StringResourceIds.distance_short) + ")");

        // format price ...
        Logger.log(item.getStrategy(), item.getPrice());
        // The last two characters of the price become the decimal part, so "1250" becomes "12,50".
        // A null price, or one of two characters or fewer such as "95", shows "-".
        String price = item.getPrice() != null ? item.getPrice() : "";
        if (price.length() > 2) {
            price = price.substring(0, price.length() - 2) + "," + price.substring(price.length() - 2);
        } else {
            price = "-";
        }
        texts.put(Id.txtvCost, price);

        // convert CO2 emission ...
        int co2 = item.getCo2Emission();
        if (co2 > 0) {
            // Integer division by 100 drops the remainder. For example, 2350 becomes 23 and shows
            // "2.3", 750 becomes 7 and shows "0,7", and 50 becomes 0 and shows "-".
            co2 = Math.round(co2 / 100);
        }

        if (co2 >= 10) {
            texts.put(Id.txtvCO2, ((float) co2 / 10) + " " + activity.getString(StringResourceIds.emissions));
        } else if (co2 == 0) {
            texts.put(Id.txtvCO2, "-");
        } else {
            texts.put(Id.txtvCO2, "0," + co2 + " " + activity.getString(StringResourceIds.emissions));
        }

        // set travel time ...
        int hours = 0;
        // For example, a duration of 135 gives 15 minutes and 2 hours.
        int minutes = item.getDuration() % 60;
        if (item.getDuration() >= 60) {
            hours = (item.getDuration() - minutes) / 60;
        }
        // create dummy calendar holding the travel time ...
        final Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        // The duration is turned into milliseconds and formatted in UTC so the minute field is not
        // shifted by the local offset. Hours go in as a quoted literal, so 135 renders as "2:15"
        // and totals of 24 hours or more do not wrap.
        cal.setTimeInMillis(item.getDuration() * 60 * 1000);
        // put the hour count into the format as a literal ...
        SimpleDateFormat sdf = new SimpleDateFormat("'" + hours + "':mm");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        texts.put(Id.txtvTime, sdf.format(cal.getTime()));

        // show number of transfers in distance label ...
        if (item.getStrategy() == null || item.getStrategy().equals("ov")) {
            // Starting at -1 means the count is the number of vehicle legs minus one; for example,
            // train, walk, bus gives 1. Mode types not listed here are not counted.
            int switches = -1;
            for (TripLeg leg : item.getTripLegs()) {
                switch (leg.getMode().getType()) {
                    case "bus":
                    case "ferry":
                    case "metro":
                    case "taxi":
                    case "tram":
                    case "train":
                        switches++;
                        break;
                }
            }
            texts.put(Id.txtvDistance, Integer.toString(switches) + " " + activity.getString(StringResourceIds.times_switch));
        }
    }

    @Override
    protected void fillImages(SparseArray<Drawable> imageSources, Context context, Trip item) {
        imageSources.put(android.R.id.icon, item.getIcon(context));
    }

    @Override
    protected void customizeView(int position, View container) {
        // Even positions get the inverse background.
        if (position % 2 == 0) {
            container.setBackgroundResource(DrawableIds.bg_white_light_grey_clickable_inverse);
        } else {
            container.setBackgroundResource(DrawableIds.bg_white_light_grey_clickable);
        }
    }
}
