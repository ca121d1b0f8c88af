/*
 * Vertical trip header. Its first child is always a white row showing the from and to
 * descriptions, which setRequest fills in. showAdditionalInfo appends a row with the trip's time,
 * cost and CO2, then one text view per warning. When asked, it grows each of these from zero
 * height starting at a shared start time. setWarningsVisible removes every child after the header,
 * either at once or after a shrink animation. This relies on the header staying at child index 0.
 */
package nl.selvoto.travelkit.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import me.nortavel.kit.util.LocaleDefaults;
import me.nortavel.kit.util.TransitionUtils;
import me.nortavel.kit.view.CustomFontTextView;

import nl.selvoto.travelkit.DimenResources;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.Trip;

import org.json.JSONArray;
import org.json.JSONException;

public class TripHeaderView extends LinearLayout {

    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", LocaleDefaults.getDefaultLocale());

    private View headerView;
    private TextView fromLocationView;
    private TextView toLocationView;

    /**
     * Set by showAdditionalInfo and never reset here, so it stays true after setWarningsVisible
     * removes the extra rows.
     */
    private boolean detailsShown;

    public TripHeaderView(Context context) {
        super(context);
        initViews();
    }

    public TripHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TripHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Called by every constructor, so the header row is always child 0. Index-based removal in
     * setWarningsVisible depends on that.
     */
    private void initViews() {
        // Inflating with attachToRoot false and then calling addView gives the row layout params
        // generated by this LinearLayout.
        headerView = LayoutInflater.from(getContext())
                .inflate(Layout.trip_detail_header, this, false);

        fromLocationView = (TextView) headerView.findViewById(Id.txtvFromLocationMain);
        toLocationView = (TextView) headerView.findViewById(Id.txtvToLocationMain);

        headerView.setBackgroundColor(Color.WHITE);

        addView(headerView);
    }

    /**
     * Displays additional information about the trip, followed by its warnings.
     *
     * @param mTrip observed trip
     * @param mEndListener listener that listens for the end of animation
     */
    public void showAdditionalInfo(Trip mTrip, Runnable mEndListener, long startTime, boolean animate) {
        // The flag is set before any view work, so it is true even if a later step throws.
        detailsShown = true;
        // Drops any child found under this id before new rows are appended, so a repeated call
        // does not leave an earlier info row in place.
        if(findViewById(Id.llAdditionalModalityInfo) != null) {
            removeView(findViewById(Id.llAdditionalModalityInfo));
        }
        // The extra rows stack below the header, which needs vertical orientation.
        setOrientation(VERTICAL);

        View additionalInfoView = LayoutInflater.from(getContext())
                .inflate(Layout.additional_modality_info, this, false);

        CustomFontTextView txtvModalityTime = (CustomFontTextView) additionalInfoView
                .findViewById(Id.txtvModalityTime);
        CustomFontTextView txtvModalityCost = (CustomFontTextView) additionalInfoView
                .findViewById(Id.txtvModalityCost);
        CustomFontTextView txtvModalityPollution = (CustomFontTextView) additionalInfoView
                .findViewById(Id.txtvModalityPollution);

        String timingText;

        // Durations of an hour or more are shown as hours:minutes.
        int minute = mTrip.getDuration() % 60;
        if(mTrip.getDuration() >= 60) {
            // Duration is counted in minutes. For 135: minute = 135 % 60 = 15, and hour = (135 -
            // 15) / 60 = 2.
            int hour = (mTrip.getDuration() - minute) / 60;
            Calendar date = Calendar.getInstance(TimeZone.getDefault());
            // Multiplying by 60 * 1000 turns minutes into milliseconds after the epoch, so only
            // the minutes field of this instant is used.
            date.setTimeInMillis(mTrip.getDuration() * 60 * 1000);
            // The hour count is a quoted literal in the pattern, so it is not limited to 0–23. For
            // 135 minutes the pattern is '2':mm, which formats as "2:15", and 1500 minutes gives
            // "25:00".
            SimpleDateFormat durationFormat = new SimpleDateFormat("'" + hour + "':mm");
            // The duration is formatted as a time after the epoch, so no local offset may be applied
            durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            timingText = durationFormat.format(date.getTime());
        } else {
            // For durations under an hour, 1 gets the singular string and any other count,
            // including 0, goes into amount_min.
            timingText = minute == 1 ? getResources().getString(StringResourceIds.one_minute) :
                    getResources().getString(StringResourceIds.amount_min, minute);
        }

        txtvModalityTime.setText(timingText);

        String costText;

        // A null cost becomes an empty string, which the length check below turns into "-".
        if (mTrip.getCostSingle100() != null) {
            costText = mTrip.getCostSingle100();
        } else {
            costText = "";
        }

        // Put a comma before the last two digits; two digits or fewer are shown as "-"
        if (costText.length() > 2) {
            // The cost is a string of cents. For example, "1250" becomes "12,50" and "100" becomes
            // "1,00", while "50" or "" become "-".
            costText = costText.substring(0, costText.length() - 2) + "," + costText.substring(costText.length() - 2);
        } else {
            costText = "-";
        }
        txtvModalityCost.setText(costText);

        // If the CO2 score is at least 1kg, show it in kg, otherwise in g.
        if(mTrip.getCo2() >= 1000) {
            // The CO2 value is in grams. 1234 becomes 1.234 and is shown with at most one decimal,
            // as in "1.2", using the default locale's separator; exactly 1000 shows as "1".
            double pollution = (double) mTrip.getCo2() / 1000;
            txtvModalityPollution.setText(getResources().getString(StringResourceIds.pollution_kg,
                    new DecimalFormat("#.#").format(pollution)));
        } else {
            txtvModalityPollution.setText(getResources().getString(StringResourceIds.pollution,
                    mTrip.getCo2()));
        }

        // Add the additional info view to the header.
        addView(additionalInfoView);

        // Animate loading additional modality information.
        if(animate) {
            // The row is collapsed to zero height before the animation grows it to
            // modality_info_height, and mEndListener runs when that animation ends.
            ViewGroup.LayoutParams layoutParams = additionalInfoView.getLayoutParams();
            layoutParams.height = 0;
            additionalInfoView.setLayoutParams(layoutParams);
            TransitionUtils.startHeightAnimation(additionalInfoView, startTime, 0,
                    getResources().getDimensionPixelSize(DimenResources.modality_info_height), mEndListener);
        }

        // Each warning string gets its own row below the info row, added in array order. An entry
        // that cannot be read as a string is logged and skipped.
        JSONArray warningsArray = mTrip.getWarningsArray();
        if(warningsArray != null && warningsArray.length() > 0) {
            for (int i = 0; i < warningsArray.length(); i++) {
                CustomFontTextView warningView = (CustomFontTextView) LayoutInflater.from(getContext())
                        .inflate(Layout.additional_warning, this, false);
                try {
                    warningView.setText(warningsArray.getString(i));
                    addView(warningView);
                    if(animate) {
                        // The warning has no measured height yet, so its grow animation is started
                        // from a pre-draw callback once layout has measured it.
                        warningView.getViewTreeObserver().addOnPreDrawListener(new WarningPreDrawListener(this, warningView, startTime));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Despite its parameters, this always removes every child after the header, which covers the
     * info row and the warnings. With animate set, each one first shrinks from its measured height
     * to zero, all sharing startTime.
     */
    public void setWarningsVisible(long startTime, boolean animate) {
        if(animate) {
            View warningView;
            int i = 1;
            // Removal is deferred to the end of each animation, so the child count and indices
            // stay stable while the loop runs.
            for (; i < getChildCount(); i++) {
                // Shrink every view below the header to zero height, then remove it.
                warningView = getChildAt(i);
                // A RemoveViewRunnable is passed as the end action, so each view is detached from
                // this layout only after it reaches zero height.
                TransitionUtils.startHeightAnimation(warningView, startTime, warningView
                        .getMeasuredHeight(), 0, new RemoveViewRunnable(this, warningView));
            }
        } else {
            // Counting down from the last child keeps the remaining indices valid while views are
            // removed.
            for (int i = getChildCount() - 1; i >= 1; i--) {
                removeViewAt(i);
            }
        }
    }

    public void setRequest(PlannerRequest request) {
        fromLocationView.setText(request.getFromDescription());
        toLocationView.setText(request.getToDescription());
    }

    public boolean isDetailsShown() {
        return detailsShown;
    }
}
