package net.simonvt.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Stand-in for a string picker widget (no served package holds it), on the framework's
 * NumberPicker: getValue() is the text of the chosen row, the shown string where the picker has
 * strings, else the number.
 */
public class StringPicker extends FrameLayout {

    private final NumberPicker picker;

    public StringPicker(Context context) {
        super(context);
        picker = new NumberPicker(context);
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public String getValue() {
        String[] shown = picker.getDisplayedValues();
        int value = picker.getValue();
        return shown != null ? shown[value - picker.getMinValue()] : Integer.toString(value);
    }

    public void setTypeface(Typeface typeface) {
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (picker.getChildAt(i) instanceof TextView) {
                ((TextView) picker.getChildAt(i)).setTypeface(typeface);
            }
        }
    }
}
