/*
 * Holds 38 public static int identifiers in the 0x7f0b block, sorted by name; values run from
 * 0x7f0b0031 (hello) to 0x7f0b0058, so a field's position says nothing about its value.
 */
package me.nortavel.kit;

public final class StringRes {
	public static int abs__action_bar_home_description=0x7f0b003c;
	public static int abs__action_bar_up_description=0x7f0b003d;
	public static int abs__action_menu_overflow_description=0x7f0b003e;
	public static int abs__action_mode_done=0x7f0b003f;
	/**
	 * Name order and value order disagree here: dialog_title_default is 0x7f0b0041 and see_all
	 * 0x7f0b0040.
	 */
	public static int abs__activity_chooser_view_dialog_title_default=0x7f0b0041;
	public static int abs__activity_chooser_view_see_all=0x7f0b0040;
	public static int abs__activitychooserview_choose_application=0x7f0b0043;
	public static int abs__searchview_description_clear=0x7f0b0048;
	public static int abs__searchview_description_query=0x7f0b0047;
	public static int abs__searchview_description_search=0x7f0b0046;
	public static int abs__searchview_description_submit=0x7f0b0049;
	public static int abs__searchview_description_voice=0x7f0b004a;
	/**
	 * abs__share_action_provider_share_with (0x7f0b0042) and abs__shareactionprovider_share_with
	 * (0x7f0b0044) differ only by underscores in name but hold distinct values.
	 */
	public static int abs__share_action_provider_share_with=0x7f0b0042;
	public static int abs__shareactionprovider_share_with=0x7f0b0044;
	public static int abs__shareactionprovider_share_with_application=0x7f0b0045;
	public static int app_name=0x7f0b0032;
	/**
	 * These four hold 0x7f0b0055 to 0x7f0b0058, the highest in the class, ordered
	 * downloadingnewversion, now_installing_title, now_installing_body, downloading_failed.
	 */
	public static int bluemarket_downloading_failed=0x7f0b0058;
	public static int bluemarket_downloadingnewversion=0x7f0b0055;
	public static int bluemarket_now_installing_body=0x7f0b0057;
	public static int bluemarket_now_installing_title=0x7f0b0056;
	/**
	 * The seven connection_ fields hold 0x7f0b0035 to 0x7f0b003b in the order forbidden,
	 * unauthorized, not_found, error, then the server, client and general technical entries.
	 */
	public static int connection_error=0x7f0b0038;
	public static int connection_forbidden=0x7f0b0035;
	public static int connection_not_found=0x7f0b0037;
	public static int connection_technical_client_error=0x7f0b003a;
	public static int connection_technical_error=0x7f0b003b;
	public static int connection_technical_server_error=0x7f0b0039;
	public static int connection_unauthorized=0x7f0b0036;
	public static int datetime_choose=0x7f0b0052;
	public static int hello=0x7f0b0031;
	public static int multiple_days=0x7f0b0054;
	public static int no=0x7f0b0050;
	public static int np_number_picker_decrement_button=0x7f0b004e;
	public static int np_number_picker_increment_button=0x7f0b004d;
	public static int np_number_picker_increment_scroll_action=0x7f0b004c;
	public static int np_number_picker_increment_scroll_mode=0x7f0b004b;
	public static int ok=0x7f0b0051;
	public static int single_day=0x7f0b0053;
	public static int yes=0x7f0b004f;
}
