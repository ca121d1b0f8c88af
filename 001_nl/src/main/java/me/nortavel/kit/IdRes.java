/*
 * Holds 106 public static int identifiers in the 0x7f0c block, listed by name. Values range from
 * 0x7f0c0000 (abs__home) to 0x7f0c00f8 (np_decrement) and are not contiguous. Some names also
 * occur in sibling classes with different values, so the class name must be kept in mind when
 * reading a field.
 */
package me.nortavel.kit;

public final class IdRes {
	public static int abs__action_bar=0x7f0c0076;
	public static int abs__action_bar_container=0x7f0c0075;
	public static int abs__action_bar_subtitle=0x7f0c0065;
	public static int abs__action_bar_title=0x7f0c0064;
	public static int abs__action_context_bar=0x7f0c0077;
	public static int abs__action_menu_divider=0x7f0c0002;
	public static int abs__action_menu_presenter=0x7f0c0003;
	/**
	 * abs__action_mode_bar here is 0x7f0c007a, while the field of the same name in LayoutRes is
	 * 0x7f030007; the two are not interchangeable.
	 */
	public static int abs__action_mode_bar=0x7f0c007a;
	public static int abs__action_mode_bar_stub=0x7f0c0079;
	public static int abs__action_mode_close_button=0x7f0c0068;
	public static int abs__activity_chooser_view_content=0x7f0c0069;
	public static int abs__checkbox=0x7f0c0072;
	public static int abs__content=0x7f0c0071;
	public static int abs__default_activity_button=0x7f0c006c;
	public static int abs__expand_activities_button=0x7f0c006a;
	/**
	 * abs__home and abs__up hold the two lowest values in the class, 0x7f0c0000 and 0x7f0c0001.
	 */
	public static int abs__home=0x7f0c0000;
	public static int abs__icon=0x7f0c006e;
	public static int abs__image=0x7f0c006b;
	public static int abs__imageButton=0x7f0c0066;
	public static int abs__list_item=0x7f0c006d;
	public static int abs__progress_circular=0x7f0c0004;
	public static int abs__progress_horizontal=0x7f0c0005;
	public static int abs__radio=0x7f0c0074;
	public static int abs__search_badge=0x7f0c007d;
	public static int abs__search_bar=0x7f0c007c;
	public static int abs__search_button=0x7f0c007e;
	public static int abs__search_close_btn=0x7f0c0083;
	public static int abs__search_edit_frame=0x7f0c007f;
	public static int abs__search_go_btn=0x7f0c0085;
	public static int abs__search_mag_icon=0x7f0c0080;
	public static int abs__search_plate=0x7f0c0081;
	public static int abs__search_src_text=0x7f0c0082;
	public static int abs__search_voice_btn=0x7f0c0086;
	public static int abs__shortcut=0x7f0c0073;
	public static int abs__split_action_bar=0x7f0c0078;
	public static int abs__submit_area=0x7f0c0084;
	public static int abs__textButton=0x7f0c0067;
	public static int abs__title=0x7f0c006f;
	public static int abs__titleDivider=0x7f0c0070;
	public static int abs__up=0x7f0c0001;
	/**
	 * color1 to color4 occupy 0x7f0c0034 to 0x7f0c0037 and share no values with ColorRes, whose
	 * fields all start 0x7f06.
	 */
	public static int color1=0x7f0c0034;
	public static int color2=0x7f0c0035;
	public static int color3=0x7f0c0036;
	public static int color4=0x7f0c0037;
	public static int dark=0x7f0c0038;
	/**
	 * disableHome, homeAsUp, showCustom, showHome, showTitle and useLogo take the six consecutive
	 * values 0x7f0c002e to 0x7f0c0033, in the same order as their names.
	 */
	public static int disableHome=0x7f0c002e;
	public static int dtpDate=0x7f0c00ba;
	public static int edit_query=0x7f0c007b;
	public static int h1=0x7f0c0039;
	public static int h2=0x7f0c003a;
	public static int h3=0x7f0c003b;
	public static int h4=0x7f0c003c;
	public static int h5=0x7f0c003d;
	public static int h6=0x7f0c003e;
	public static int h7=0x7f0c003f;
	public static int helveticaneue=0x7f0c0044;
	public static int helveticaneuebold=0x7f0c0045;
	public static int homeAsUp=0x7f0c002f;
	public static int light=0x7f0c0040;
	/**
	 * listMode and tabMode are adjacent at 0x7f0c002c and 0x7f0c002d, just below disableHome.
	 */
	public static int listMode=0x7f0c002c;
	public static int ltpTime=0x7f0c00e4;
	public static int medium=0x7f0c0041;
	/**
	 * The myriadPro fields run 0x7f0c0046 to 0x7f0c004f, roboto 0x7f0c0050 to 0x7f0c005f and
	 * ubuntu 0x7f0c0060 to 0x7f0c0062, each run in name order, right after helveticaneue and
	 * helveticaneuebold at 0x7f0c0044 and 0x7f0c0045.
	 */
	public static int myriadPro_bold=0x7f0c0046;
	public static int myriadPro_boldCondensed=0x7f0c0047;
	public static int myriadPro_boldCondensedItalic=0x7f0c0048;
	public static int myriadPro_boldItalic=0x7f0c0049;
	public static int myriadPro_condensed=0x7f0c004a;
	public static int myriadPro_condensedItalic=0x7f0c004b;
	public static int myriadPro_italic=0x7f0c004c;
	public static int myriadPro_regular=0x7f0c004d;
	public static int myriadPro_semibold=0x7f0c004e;
	public static int myriadPro_semiboldItalic=0x7f0c004f;
	/**
	 * none here is 0x7f0c0014, not the 0x7f040000 that AnimRes.none holds.
	 */
	public static int none=0x7f0c0014;
	public static int normal=0x7f0c0018;
	/**
	 * The three np_ fields hold the highest values in the class, ordered increment 0x7f0c00f6,
	 * input 0x7f0c00f7, decrement 0x7f0c00f8.
	 */
	public static int np_decrement=0x7f0c00f8;
	public static int np_increment=0x7f0c00f6;
	public static int np_numberpicker_input=0x7f0c00f7;
	public static int roboto_black=0x7f0c0050;
	public static int roboto_blackItalic=0x7f0c0051;
	public static int roboto_bold=0x7f0c0052;
	public static int roboto_boldCondensed=0x7f0c0053;
	public static int roboto_boldCondensedItalic=0x7f0c0054;
	public static int roboto_boldItalic=0x7f0c0055;
	public static int roboto_condensed=0x7f0c0056;
	public static int roboto_condensedItalic=0x7f0c0057;
	public static int roboto_italic=0x7f0c0058;
	public static int roboto_light=0x7f0c0059;
	public static int roboto_lightItalic=0x7f0c005a;
	public static int roboto_medium=0x7f0c005b;
	public static int roboto_mediumItalic=0x7f0c005c;
	public static int roboto_regular=0x7f0c005d;
	public static int roboto_thin=0x7f0c005e;
	public static int roboto_thinItalic=0x7f0c005f;
	public static int shadow_above=0x7f0c0042;
	public static int shadow_below=0x7f0c0043;
	public static int showCustom=0x7f0c0030;
	public static int showHome=0x7f0c0031;
	public static int showTitle=0x7f0c0032;
	public static int tabMode=0x7f0c002d;
	public static int ubuntu_bold=0x7f0c0060;
	public static int ubuntu_light=0x7f0c0061;
	public static int ubuntu_medium=0x7f0c0062;
	public static int useLogo=0x7f0c0033;
	/**
	 * vwDivider1 and vwDivider2 hold 0x7f0c00b9 and 0x7f0c00bb, with dtpDate between them at
	 * 0x7f0c00ba.
	 */
	public static int vwDivider1=0x7f0c00b9;
	public static int vwDivider2=0x7f0c00bb;
	public static int wrap_content=0x7f0c0025;
}
