/*
 * Builds a duration picker with three scrolling columns for hours, minutes and seconds, with a
 * colon between the minute and second columns. Each child sits in this RelativeLayout at a fixed
 * left margin worked out from the column widths. init reads the styled attributes first, then
 * creates, sizes, styles and adds the children. getValue reads back the shown strings: the hour
 * label goes through valueMap, while minutes and seconds are parsed as decimal numbers.
 */
package me.nortavel.kit.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedHashMap;

import me.nortavel.kit.LayoutRes;
import me.nortavel.kit.Styleable;
import me.nortavel.kit.model.TimeValue;
import me.nortavel.kit.util.DimensionUtils;
import me.nortavel.kit.util.FontUtils;

import net.simonvt.widget.StringPicker;

public class LongTimePicker extends RelativeLayout {

    private StringPicker hourPicker;
    private StringPicker minutePicker;
    private StringPicker secondPicker;

    private TextView separatorView;
    private static int pickerHeight = 9;
    private boolean abbreviated;

    /**
     * Maps each hour-column label to its hour count, so getValue looks up the hour instead of
     * parsing the label text.
     */
    private LinkedHashMap<String, Integer> valueMap;

    public LongTimePicker(Context context) {
        super(context);
        init(context, null);
    }

    public LongTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LongTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Runs from every constructor; with a null AttributeSet no font is loaded and abbreviated
     * stays false.
     */
    private void init(Context context, AttributeSet attrs) {
        Typeface customFont = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleable.DateTimePicker);
            // The font is only changed when the attribute is present. A value of zero falls back
            // to a second index, and if that is also zero the pickers keep their default typeface.
            if (a.hasValue(Styleable.DateTimePicker_customFont)) {

                int fontFile = a.getInt(Styleable.DateTimePicker_customFont, 0);
                if (fontFile == 0) {
                    fontFile = a.getInt(Styleable.Theme_Moop_customFont, 0);
                }

                if (fontFile != 0) {
                    customFont = FontUtils.loadFont(context.getAssets(), fontFile);
                }
            }
            // Must be read before the widths below, because it shrinks the hour column from 160dp
            // to 130dp.
            abbreviated = a.getBoolean(Styleable.DateTimePicker_abbreviated, false);
            a.recycle();
        }

        // All sizes are given in dp and converted to pixels. The columns are laid out left to
        // right: hour at 0, minute at hourWidth + 8, colon right after the minute column, seconds
        // 8dp after that. For example, with 160dp hours that gives 168dp, 216dp and 224dp;
        // abbreviated gives 138dp, 186dp and 194dp.
        int height = DimensionUtils.dpToPx(200, context.getResources());
        final int hourWidth = DimensionUtils.dpToPx(abbreviated ? 130 : 160, context.getResources());
        final int minuteWidth = DimensionUtils.dpToPx(48, context.getResources());
        final int generalMargin = DimensionUtils.dpToPx(8, context.getResources());

        hourPicker = new StringPicker(context);
        LayoutParams layoutParams = new LayoutParams(hourWidth, height);
        hourPicker.setLayoutParams(layoutParams);

        minutePicker = new StringPicker(context);
        layoutParams = new LayoutParams(minuteWidth, height);
        layoutParams.setMargins(hourWidth + generalMargin,0,0,0);
        minutePicker.setLayoutParams(layoutParams);

        LayoutInflater inflater = LayoutInflater.from(context);
        separatorView = (TextView)inflater.inflate(LayoutRes.number_picker_textview, null);
        layoutParams = new LayoutParams(generalMargin, height);
        // The colon takes the 8dp gap between the minute and second columns, and its width matches
        // generalMargin so the two do not overlap.
        layoutParams.setMargins(hourWidth + generalMargin + minuteWidth,0,0,0);
        separatorView.setWidth(generalMargin);
        separatorView.setText(":");
        separatorView.setLayoutParams(layoutParams);
        // The separator gets its own touch listener bound to this picker.
        separatorView.setOnTouchListener(new ColonTouchListener(this));

        secondPicker = new StringPicker(context);
        layoutParams = new LayoutParams(minuteWidth, height);
        layoutParams.setMargins(hourWidth + generalMargin + minuteWidth + generalMargin,0,0,0);
        secondPicker.setLayoutParams(layoutParams);

        hourPicker.setFocusableInTouchMode(true);
        hourPicker.setFocusable(true);
        minutePicker.setFocusableInTouchMode(true);
        minutePicker.setFocusable(true);
        secondPicker.setFocusableInTouchMode(true);
        secondPicker.setFocusableInTouchMode(true);

        // Only the three pickers take the custom font; the colon keeps the style from its inflated
        // layout.
        if (customFont != null) {
            setTypeface(customFont);
        }

        // Children are added in left-to-right order. Their placement comes from the margins, not
        // from this order.
        addView(hourPicker);
        addView(minutePicker);
        addView(separatorView);
        addView(secondPicker);
    }

    private void setTypeface(final Typeface customFont) {
        hourPicker.setTypeface(customFont);
        minutePicker.setTypeface(customFont);
        secondPicker.setTypeface(customFont);
    }


    public TimeValue getValue() {
        // A label missing from valueMap gives null, which throws a NullPointerException when it is
        // unboxed to int.
        int hours = valueMap.get(hourPicker.getValue());
        // Integer.parseInt throws NumberFormatException if a column shows anything other than a
        // plain decimal string.
        int minutes = Integer.parseInt(minutePicker.getValue());
        int seconds = Integer.parseInt(secondPicker.getValue());
        return new TimeValue(hours, minutes, seconds,0);
    }
}
