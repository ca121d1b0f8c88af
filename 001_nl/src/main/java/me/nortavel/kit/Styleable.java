package me.nortavel.kit;

import nl.selvoto.gbb.R;

/**
 * The styleable arrays and indexes that aapt generates from res/values/attrs.xml.
 */
public final class Styleable {
	public static int[] DateTimePicker = R.styleable.DateTimePicker;
	public static int DateTimePicker_abbreviated = R.styleable.DateTimePicker_abbreviated;
	public static int DateTimePicker_customFont = R.styleable.DateTimePicker_customFont;
	public static int Theme_Moop_customFont = R.styleable.Theme_Moop_customFont;
}
