/*
 * Draws a vertical timeline of a trip's legs inside a RelativeLayout once the layout has been
 * measured. The height left after top and bottom padding is split into equal slots, one per leg.
 * Each slot gets the leg's mode icon centred in it, with divider segments above and below, and a
 * stop icon marks each boundary between legs. All positions are top margins relative to the
 * layout.
 */
package nl.selvoto.travelkit.ui.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import nl.selvoto.travelkit.ColorResources;
import nl.selvoto.travelkit.model.TripLeg;

class TripLegDividerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        final TripAlternativesActivity activity;
        /**
         * Gap in pixels at each boundary between legs; half of it is taken from each side of the
         * boundary, where the stop icon sits.
         */
        final int spacing;
        final List legs;
        final RelativeLayout layout;

        TripLegDividerLayoutListener(TripAlternativesActivity tripAlternativesActivity, RelativeLayout layout, List
                legs, int spacing) {
            activity = tripAlternativesActivity;
            this.layout = layout;
            this.legs = legs;
            this.spacing = spacing;
        }

        @Override
        public void onGlobalLayout() {
            // Removing itself first makes the drawing run once; later layout passes, including
            // those caused by the added views, would otherwise add duplicates.
            layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            float density = activity.getResources().getDisplayMetrics().density;
            // Sizes are dp converted to pixels: at density 2 the divider is round(5.33) = 5 px
            // wide and the padding 72 px.
            int dividerWidth = Math.round(2.66667F * density);
            int verticalPadding = Math.round(36F * density);

            int availableHeight = layout.getMeasuredHeight();
            int height = availableHeight - verticalPadding * 2;
            // Integer division: a height of 302 over 4 legs gives 75-pixel slots, and the 2
            // leftover pixels are added to each lower segment later.
            int icon_height = height / legs.size();
            View topDivider = new View(activity);
            View bottomDivider = new View(activity);
            android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(dividerWidth,
                    verticalPadding);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            topDivider.setBackgroundResource(ColorResources.divider_darker);
            topDivider.setLayoutParams(lp);
            layout.addView(topDivider);
            lp = new android.widget.RelativeLayout.LayoutParams(dividerWidth, verticalPadding);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            bottomDivider.setBackgroundResource(ColorResources.divider_darker);
            bottomDivider.setLayoutParams(lp);
            layout.addView(bottomDivider);

            ImageView icons[] = new ImageView[legs.size()];
            for (int i = 0; i < legs.size(); i++) {
                TripLeg leg = (TripLeg) legs.get(i);
                // The icon is looked up by name as ic_ plus the mode name, for example ic_train
                // for mode train; getIdentifier returns 0 when no such drawable exists.
                int resId = activity.getResources().getIdentifier("ic_" + leg.getMode().getName(), "drawable",
                        activity.getApplicationContext().getPackageName());
                Drawable drawable = activity.getResources().getDrawable(resId);
                int drawableHeight = drawable.getIntrinsicHeight();
                // Centres the icon in its slot: with 75-pixel slots and a 24-pixel icon, leg 1
                // gets -12 + 75 + 37 = 100.
                int top = -drawableHeight / 2 + (icon_height * i + icon_height / 2);
                int top1 = icon_height * i;
                // Upper segment: half a slot minus half the icon, less half the spacing for every
                // leg but the first. Slot 75, icon 24, spacing 10, leg 1 gives ceil(37.5 - 12 - 5)
                // = 21.
                int divDivHeight = (int) Math.ceil((float) icon_height / 2.0F - (float) drawableHeight / 2.0F - (i > 0 ? (float) spacing / 2.0F : 0.0F));
                if (divDivHeight > 0) {
                    View divdiv = new View(activity);
                    int divTop = top1 + (i > 0 ? spacing / 2 : 0);
                    lp = new android.widget.RelativeLayout.LayoutParams(dividerWidth, divDivHeight);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    lp.setMargins(0, divTop + verticalPadding, 0, 0);
                    divdiv.setBackgroundResource(ColorResources.divider_darker);
                    divdiv.setLayoutParams(lp);
                    layout.addView(divdiv);
                }
                if (i > 0) {
                    // The stop icon's top sits half the spacing above the slot boundary, in the
                    // gap between two legs, so the first leg gets none.
                    int stopTop = top1 - spacing / 2;
                    ImageView stopImage = new ImageView(activity);
                    android.widget.RelativeLayout.LayoutParams stopLp = new android.widget.RelativeLayout
                            .LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    stopLp.setMargins(0, stopTop + verticalPadding, 0, 0);
                    stopLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    stopImage.setLayoutParams(stopLp);
                    stopImage.setImageDrawable(activity.stopIcon);
                    layout.addView(stopImage);
                }
                int divHeight = (int) Math.ceil((float) icon_height / 2.0F - (float) drawableHeight / 2.0F - (i < legs.size() - 1 ? (float) spacing / 2.0F : 0.0F));
                // divTop is used as the lower segment's height: the slot-division remainder is
                // added here, and the line thickness just below.
                int divTop = divHeight + height % legs.size();
                int lineThickness;
                // Thickness depends on mode: at density 2, train and tram give 12, metro 2 and any
                // other mode ceil(5.33) = 6.
                if (leg.getMode().getName().equals("train") || leg.getMode().getName().equals("tram")) {
                    lineThickness = (int) Math.ceil(6.0F * density);
                } else {
                    lineThickness = leg.getMode().getName().equals("metro") ? (int) Math.ceil(1.0F * density) : (int) Math.ceil(2.66667F * density);
                }
                divTop += lineThickness;
                if (divTop > 0) {
                    View div = new View(activity);
                    // The lower segment starts lineThickness above the icon's bottom edge,
                    // overlapping it by that much, which is why the thickness was also added to
                    // its height.
                    int divTops = top1 + icon_height / 2 + drawableHeight / 2 - lineThickness;
                    lp = new android.widget.RelativeLayout.LayoutParams(dividerWidth, divTop);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    lp.setMargins(0, divTops + verticalPadding, 0, 0);
                    div.setBackgroundResource(ColorResources.divider_darker);
                    div.setLayoutParams(lp);
                    layout.addView(div);
                }
                ImageView image = new ImageView(activity);
                android.widget.RelativeLayout.LayoutParams ilp = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                ilp.setMargins(0, top + verticalPadding, 0, 0);
                ilp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                image.setLayoutParams(ilp);
                image.setImageDrawable(drawable);
                icons[i] = image;
            }

            // icons are added last so they are drawn on top of the divider lines
            int length = icons.length;
            for (int k = 0; k < length; k++) {
                layout.addView(icons[k]);
            }
        }
    }
