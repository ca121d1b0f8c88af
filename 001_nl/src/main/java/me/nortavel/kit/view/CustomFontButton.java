package me.nortavel.kit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import me.nortavel.kit.util.FontUtils;

/**
 * A Button in the font that its customFont attribute, or else its theme's, names.
 */
public class CustomFontButton extends Button {

	public CustomFontButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontUtils.applyCustomFont(this, attrs);
	}
}
