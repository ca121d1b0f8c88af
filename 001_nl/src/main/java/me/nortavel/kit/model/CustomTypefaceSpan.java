/*
 * Gives spanned text one fixed typeface. Measuring and drawing both set it on the paint, so line
 * widths are computed with the same glyphs that are drawn.
 */
package me.nortavel.kit.model;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws and measures the spanned text in the given typeface.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

	private final Typeface typeface;

	public CustomTypefaceSpan(Context context, Typeface typeface) {
		// The context is not stored; only the typeface is kept for both paint updates.
		this.typeface = typeface;
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		paint.setTypeface(typeface);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		paint.setTypeface(typeface);
	}
}
