/*
 * Holds 30 public static int identifiers in the 0x7f03 block, sorted by name; values start at
 * 0x7f030001 and are not contiguous.
 */
package me.nortavel.kit;

public final class LayoutRes {
	/**
	 * The 23 abs__ fields hold the consecutive values 0x7f030001 to 0x7f030017 in name order.
	 */
	public static int abs__action_bar_home=0x7f030001;
	public static int abs__action_bar_tab=0x7f030002;
	public static int abs__action_bar_tab_bar_view=0x7f030003;
	public static int abs__action_bar_title_item=0x7f030004;
	public static int abs__action_menu_item_layout=0x7f030005;
	public static int abs__action_menu_layout=0x7f030006;
	/**
	 * Not the same value as IdRes.abs__action_mode_bar (0x7f0c007a); the shared name belongs to
	 * two separate tables.
	 */
	public static int abs__action_mode_bar=0x7f030007;
	public static int abs__action_mode_close_item=0x7f030008;
	public static int abs__activity_chooser_view=0x7f030009;
	public static int abs__activity_chooser_view_list_item=0x7f03000a;
	public static int abs__dialog_title_holo=0x7f03000b;
	public static int abs__list_menu_item_checkbox=0x7f03000c;
	public static int abs__list_menu_item_icon=0x7f03000d;
	public static int abs__list_menu_item_layout=0x7f03000e;
	public static int abs__list_menu_item_radio=0x7f03000f;
	public static int abs__popup_menu_item_layout=0x7f030010;
	public static int abs__screen_action_bar=0x7f030011;
	public static int abs__screen_action_bar_overlay=0x7f030012;
	public static int abs__screen_simple=0x7f030013;
	public static int abs__screen_simple_overlay_action_mode=0x7f030014;
	public static int abs__search_dropdown_item_icons_2line=0x7f030015;
	public static int abs__search_view=0x7f030016;
	public static int abs__simple_dropdown_hint=0x7f030017;
	/**
	 * From here values are sparse: datetime 0x7f030036, longtime 0x7f03004f, main 0x7f030050, then
	 * the two number_picker fields at 0x7f030063 and 0x7f030064.
	 */
	public static int datetime=0x7f030036;
	public static int longtime=0x7f03004f;
	public static int main=0x7f030050;
	public static int number_picker=0x7f030063;
	public static int number_picker_textview=0x7f030064;
	/**
	 * The last two fields hold the highest values in the class, 0x7f030076 and 0x7f030077.
	 */
	public static int sherlock_spinner_dropdown_item=0x7f030076;
	public static int sherlock_spinner_item=0x7f030077;
}
