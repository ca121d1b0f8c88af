/*
 * Holds 48 public static int identifiers in the 0x7f09 block, listed by name. Values run from
 * 0x7f09001a (abs__config_prefDialogWidth) to 0x7f090049 (horizontal_list_item_width), and related
 * names often get rising values in an order their spelling does not follow.
 */
package me.nortavel.kit;

public final class DimenRes {
	public static int abs__action_bar_default_height=0x7f09001b;
	public static int abs__action_bar_icon_vertical_padding=0x7f09001c;
	public static int abs__action_bar_subtitle_bottom_margin=0x7f090020;
	public static int abs__action_bar_subtitle_text_size=0x7f09001e;
	public static int abs__action_bar_subtitle_top_margin=0x7f09001f;
	public static int abs__action_bar_title_text_size=0x7f09001d;
	public static int abs__action_button_min_width=0x7f090021;
	public static int abs__alert_dialog_title_height=0x7f090022;
	/**
	 * The lowest value in the class, though its name sorts ninth.
	 */
	public static int abs__config_prefDialogWidth=0x7f09001a;
	public static int abs__dialog_min_width_major=0x7f090023;
	public static int abs__dialog_min_width_minor=0x7f090024;
	public static int abs__dropdownitem_icon_width=0x7f090027;
	public static int abs__dropdownitem_text_padding_left=0x7f090025;
	public static int abs__dropdownitem_text_padding_right=0x7f090026;
	public static int abs__search_view_preferred_width=0x7f090029;
	public static int abs__search_view_text_min_width=0x7f090028;
	public static int action_button_min_width=0x7f09002a;
	public static int horizontal_list_item_width=0x7f090049;
	/**
	 * margin_small, margin_medium and margin_big hold 0x7f090036, 0x7f090037 and 0x7f090038 in
	 * that order.
	 */
	public static int margin_big=0x7f090038;
	public static int margin_medium=0x7f090037;
	public static int margin_small=0x7f090036;
	public static int size_actionbar=0x7f09003a;
	public static int size_fine_line=0x7f090044;
	public static int size_fine_line_inverted=0x7f090045;
	/**
	 * size_h1 through size_h7 take the consecutive values 0x7f09002b to 0x7f090031.
	 */
	public static int size_h1=0x7f09002b;
	public static int size_h2=0x7f09002c;
	public static int size_h3=0x7f09002d;
	public static int size_h4=0x7f09002e;
	public static int size_h5=0x7f09002f;
	public static int size_h6=0x7f090030;
	public static int size_h7=0x7f090031;
	public static int size_icon=0x7f09003d;
	public static int size_label=0x7f09003c;
	public static int size_list_item_big=0x7f090048;
	public static int size_list_item_medium=0x7f090046;
	public static int size_list_item_medium_x2=0x7f090047;
	/**
	 * size_row, size_row_x2, size_row_big and size_row_big_2x run 0x7f090040 to 0x7f090043 in that
	 * order.
	 */
	public static int size_row=0x7f090040;
	public static int size_row_big=0x7f090042;
	public static int size_row_big_2x=0x7f090043;
	public static int size_row_x2=0x7f090041;
	public static int size_stroke=0x7f09003b;
	public static int size_view=0x7f09003e;
	public static int size_view_big=0x7f09003f;
	public static int stroke_actionbar_bottom=0x7f090039;
	/**
	 * Values climb micro, small, normal, large (0x7f090032 to 0x7f090035), so text_size_large
	 * holds the highest of the four though it is listed first.
	 */
	public static int text_size_large=0x7f090035;
	public static int text_size_micro=0x7f090032;
	public static int text_size_normal=0x7f090034;
	public static int text_size_small=0x7f090033;
}
