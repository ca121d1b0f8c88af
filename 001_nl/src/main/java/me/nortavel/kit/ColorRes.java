/*
 * Holds 38 public static int identifiers in the 0x7f06 block, listed by name rather than by value.
 * Most sit between 0x7f060030 and 0x7f060051, but the four abs__primary_text fields jump to
 * 0x7f060099 through 0x7f06009c.
 */
package me.nortavel.kit;

public final class ColorRes {
	public static int abs__background_holo_dark=0x7f060030;
	public static int abs__background_holo_light=0x7f060031;
	public static int abs__bright_foreground_disabled_holo_dark=0x7f060034;
	public static int abs__bright_foreground_disabled_holo_light=0x7f060035;
	public static int abs__bright_foreground_holo_dark=0x7f060032;
	public static int abs__bright_foreground_holo_light=0x7f060033;
	public static int abs__bright_foreground_inverse_holo_dark=0x7f060036;
	public static int abs__bright_foreground_inverse_holo_light=0x7f060037;
	public static int abs__holo_blue_light=0x7f060038;
	/**
	 * These four values lie well above the rest of the class, 0x7f060099 to 0x7f06009c, so the
	 * class's values do not form one unbroken run.
	 */
	public static int abs__primary_text_disable_only_holo_dark=0x7f060099;
	public static int abs__primary_text_disable_only_holo_light=0x7f06009a;
	public static int abs__primary_text_holo_dark=0x7f06009b;
	public static int abs__primary_text_holo_light=0x7f06009c;
	public static int accent_solid=0x7f06004a;
	public static int actionbar_bottom_lower_stroke=0x7f060049;
	public static int actionbar_dark=0x7f060048;
	public static int actionbar_light=0x7f060047;
	/**
	 * Same light, medium, dark value order as the numbered groups: border_light is 0x7f06004e,
	 * border_medium 0x7f06004f and border_dark 0x7f060050.
	 */
	public static int border_dark=0x7f060050;
	public static int border_light=0x7f06004e;
	public static int border_medium=0x7f06004f;
	/**
	 * Values within each numbered group run light, medium, dark: color1_light is 0x7f060039,
	 * color1_medium 0x7f06003a and color1_dark 0x7f06003b, unlike the name order dark, light,
	 * medium.
	 */
	public static int color1_dark=0x7f06003b;
	public static int color1_light=0x7f060039;
	public static int color1_medium=0x7f06003a;
	public static int color2_dark=0x7f06003e;
	public static int color2_light=0x7f06003c;
	public static int color2_medium=0x7f06003d;
	public static int color3_dark=0x7f060041;
	public static int color3_light=0x7f06003f;
	public static int color3_medium=0x7f060040;
	public static int color4_dark=0x7f060044;
	public static int color4_light=0x7f060042;
	public static int color4_medium=0x7f060043;
	public static int select_dark=0x7f06004d;
	public static int select_light=0x7f06004c;
	public static int select_solid=0x7f06004b;
	public static int text_shadow_above=0x7f060045;
	public static int text_shadow_below=0x7f060046;
	public static int window_background=0x7f060051;
}
