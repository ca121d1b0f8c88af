/*
 * Row that draws one icon per display leg of a trip, joined by arrows, and cuts off with a dots
 * view once the next pair would not fit. layoutIcons rebuilds the row from scratch each time it is
 * called. The available width comes from the measured width, or, before the first measure pass,
 * from an estimate based on sibling timing views. Every icon is measured before it is placed.
 */
package nl.selvoto.travelkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.kit.util.ScreenUtils;

import nl.selvoto.travelkit.DimenResources;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.model.TripLeg;
import nl.selvoto.travelkit.planner.TripLegUtils;

public class TripIconsView extends LinearLayout {

    /**
     * Every constructor starts this as an empty list. setTripLegs keeps the given list itself, and
     * getTripLegs returns that same reference.
     */
    private List<TripLeg> tripLegs;
    private LayoutInflater inflater;
    /**
     * Per-call layout state: usedWidth is the width already taken by placed icons and arrows, and
     * availableWidth is the width budget for the row.
     */
    private int usedWidth;
    private int availableWidth;
    /**
     * Width of one arrow view, measured once per layoutIcons call and reused for every gap, since
     * all arrows come from the same layout.
     */
    private int arrowWidth;

    private ImageView iconView;
    /**
     * The icon for the following leg, already inflated and measured during the fit check. The next
     * iteration reuses it, so each icon is inflated only once.
     */
    private ImageView nextIconView;
    private View arrowView;

    public TripIconsView(Context context) {
        super(context);

        tripLegs = new ArrayList<>();

        initInflater();
    }

    public TripIconsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        tripLegs = new ArrayList<>();

        initInflater();
    }

    public TripIconsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        tripLegs = new ArrayList<>();

        initInflater();
    }

    private void initInflater() {
        inflater = LayoutInflater.from(getContext());
    }

    public List<TripLeg> getTripLegs() {
        return tripLegs;
    }

    public void setTripLegs(List<TripLeg> mTripLegs) {
        this.tripLegs = mTripLegs;
    }

    public void layoutIcons() {
        removeAllViews();
        usedWidth = 0;
        // A width of 0 means the view has not been measured yet, and the estimate below is used
        // instead.
        availableWidth = getMeasuredWidth();
        nextIconView = null;
        arrowWidth = 0;

        if (availableWidth == 0) {
            // Not measured yet: estimate the width from the screen width minus the timing views and margins

            availableWidth = ScreenUtils.getScreenWidth(getContext());
            // Assumes the grandparent contains the arrival and departure timing views. Passing raw
            // pixel counts as measure specs leaves the mode bits at zero, which means unspecified,
            // so each view reports its natural width.
            View arrivalTiming = ((ViewGroup) getParent().getParent()).findViewById(Id.llArrivalTiming);
            arrivalTiming.measure(ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenHeight(getContext()));
            View departureTiming = ((ViewGroup) getParent().getParent()).findViewById(Id.llDepartureTiming);
            departureTiming.measure(ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenHeight(getContext()));
            // Only the wider of the two timing views is subtracted, as if they share one column
            // beside the icons.
            if(arrivalTiming.getMeasuredWidth() > departureTiming.getMeasuredWidth()) {
                availableWidth -= arrivalTiming.getMeasuredWidth();
            } else {
                availableWidth -= departureTiming.getMeasuredWidth();
            }

            // Also subtracts a medium margin on each side. For example, a 720 px screen with
            // timing views of 120 and 100 px and a 16 px margin leaves 720 - 120 - 32 = 568 px.
            availableWidth -= 2 * getResources().getDimensionPixelSize(DimenResources.margin_medium);
        }

        // Icons are built from the display legs returned by TripLegUtils, not from tripLegs
        // directly.
        List<TripLeg> displayLegs = TripLegUtils.getDisplayLegs(tripLegs);

        for (int i = 0; i < displayLegs.size(); i++) {
            // Look up icon
            if (nextIconView != null) {
                // From the second icon onward, this is the view already measured in the previous
                // iteration.
                iconView = nextIconView;
            } else {
                iconView = (ImageView) inflater.inflate(Layout.trip_icons_view_icon, this, false);
                iconView.setImageResource(displayLegs.get(i).getMode().getIconResId(getContext()));
                iconView.measure(ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenHeight(getContext()));
            }

            // Each non-last icon is placed only together with its arrow, and only if the following
            // icon would also fit after it.
            if (i + 1 < displayLegs.size()) {
                // Look up next icon to know if it can fit in the layout
                arrowView = inflater.inflate(Layout.trip_icons_view_arrow, this, false);
                nextIconView = (ImageView) inflater.inflate(Layout.trip_icons_view_icon, this, false);
                nextIconView.setImageResource(displayLegs.get(i + 1).getMode().getIconResId(getContext()));
                nextIconView.measure(ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenHeight(getContext()));

                if (arrowWidth == 0) {
                    arrowView.measure(ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenHeight(getContext()));
                    arrowWidth = arrowView.getMeasuredWidth();
                }

                // Check if icon can be added. If not, add dots instead.
                if ((iconView.getMeasuredWidth() + arrowWidth + nextIconView.getMeasuredWidth()) > (availableWidth - usedWidth)) {
                    // The current icon is not added; the dots replace it and end the row. For
                    // example, with 40 px icons, a 20 px arrow and 150 px available: the first
                    // check needs 100 px, which fits, and leaves 90 px. The second check needs 100
                    // px, so the row ends as icon, arrow, dots.
                    addView(inflater.inflate(Layout.trip_icons_dots, this, false));
                    break;
                } else {
                    addView(iconView);
                    addView(arrowView);
                    // Only the icon and arrow are counted here. The next icon's width was checked
                    // but is not reserved until its own turn.
                    usedWidth += iconView.getMeasuredWidth() + arrowWidth;
                }
            } else {
                // The last leg is added without a width check, because the previous check already
                // confirmed it fits after the final arrow.
                addView(iconView);
            }
        }
    }
}
