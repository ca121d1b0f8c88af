package me.nortavel.kit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import me.nortavel.kit.util.FontUtils;

/**
 * An EditText in the font that its customFont attribute, or else its theme's, names.
 */
public class CustomFontEditText extends EditText {

	public CustomFontEditText(Context context) {
		super(context);
		FontUtils.applyCustomFont(this, null);
	}

	public CustomFontEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontUtils.applyCustomFont(this, attrs);
	}

	public CustomFontEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		FontUtils.applyCustomFont(this, attrs);
	}
}
