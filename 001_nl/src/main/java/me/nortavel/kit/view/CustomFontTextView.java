package me.nortavel.kit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import me.nortavel.kit.util.FontUtils;

/**
 * A TextView in the font that its customFont attribute, or else its theme's, names.
 */
public class CustomFontTextView extends TextView {

	public CustomFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontUtils.applyCustomFont(this, attrs);
	}
}
