/*
 * Gives each name a fixed int whose high byte is 0x7F and whose type byte is 0x03, with the low 16
 * bits as the entry index. ab_location_searchview is 2130903040, or 0x7F030000, entry 0, and
 * tv_weekday at 2130903193 is entry 153, the highest here. Several names also appear in Id,
 * Drawable2 or MenuResIds with other type bytes, so the class a field is read from decides which
 * table the number points into. The fields are not final, so they can't be switch case labels.
 */
package nl.selvoto.travelkit;

public final class Layout {
    public static int ab_location_searchview = 2130903040;
    public static int abs__action_bar_home = 2130903041;
    public static int abs__action_bar_tab = 2130903042;
    public static int abs__action_bar_tab_bar_view = 2130903043;
    public static int abs__action_bar_title_item = 2130903044;
    public static int abs__action_menu_item_layout = 2130903045;
    public static int abs__action_menu_layout = 2130903046;
    public static int abs__action_mode_bar = 2130903047;
    public static int abs__action_mode_close_item = 2130903048;
    public static int abs__activity_chooser_view = 2130903049;
    public static int abs__activity_chooser_view_list_item = 2130903050;
    public static int abs__dialog_title_holo = 2130903051;
    public static int abs__list_menu_item_checkbox = 2130903052;
    public static int abs__list_menu_item_icon = 2130903053;
    public static int abs__list_menu_item_layout = 2130903054;
    public static int abs__list_menu_item_radio = 2130903055;
    public static int abs__popup_menu_item_layout = 2130903056;
    public static int abs__screen_action_bar = 2130903057;
    public static int abs__screen_action_bar_overlay = 2130903058;
    public static int abs__screen_simple = 2130903059;
    public static int abs__screen_simple_overlay_action_mode = 2130903060;
    public static int abs__search_dropdown_item_icons_2line = 2130903061;
    public static int abs__search_view = 2130903062;
    public static int abs__simple_dropdown_hint = 2130903063;
    /**
     * Entry 24 (0x18). The abs__ fields above fill entries 1 to 23 without a break, starting after
     * ab_location_searchview at 0.
     */
    public static int additional_modality_info = 2130903064;
    public static int additional_warning = 2130903065;
    public static int balloon_overlay = 2130903066;
    public static int bc_claim_detail = 2130903067;
    public static int bc_claim_item = 2130903068;
    public static int bc_claim_now = 2130903069;
    public static int bc_claims = 2130903070;
    public static int bc_contact_and_feedback = 2130903071;
    public static int bc_more_info = 2130903072;
    public static int bc_overview = 2130903073;
    public static int bc_overview_menu = 2130903074;
    public static int bc_partner_detail = 2130903075;
    public static int bc_partners = 2130903076;
    public static int bc_profile = 2130903077;
    public static int buzz_and_credits_conditions = 2130903078;
    public static int buzz_and_credits_conditions_item = 2130903079;
    public static int buzz_and_credits_faq_item = 2130903080;
    public static int buzz_and_credits_faq_section_item = 2130903081;
    /**
     * datetime is entry 54, while buzz_and_credits_faq_section_item above it is 41. No field here
     * holds 42 to 53, so a value can't be found by counting lines from the top of the class.
     */
    public static int datetime = 2130903094;
    /**
     * Entry 55 with type byte 0x03. MenuResIds.departure_times is 0x7f0f0001, a different type, so
     * the two same-named fields are not interchangeable.
     */
    public static int departure_times = 2130903095;
    public static int departure_times_menu = 2130903096;
    public static int favorite_trip_list_group_header = 2130903098;
    public static int favorite_trip_list_item = 2130903099;
    public static int favorite_trips = 2130903100;
    public static int filter_choose = 2130903101;
    public static int filter_list_item = 2130903102;
    public static int first = 2130903103;
    public static int go_about_login = 2130903104;
    public static int green_stop_item = 2130903105;
    /**
     * Entry 66 here. Drawable2.green_stops has the same name but is 0x7f050000, with type byte
     * 0x05.
     */
    public static int green_stops = 2130903106;
    public static int green_stops_menu = 2130903107;
    public static int green_walk_detail = 2130903108;
    public static int green_walk_route = 2130903109;
    public static int header_costs_and_emissions = 2130903110;
    public static int info = 2130903111;
    public static int info_menu = 2130903112;
    public static int line_position_show = 2130903113;
    public static int line_position_show_fragment = 2130903114;
    public static int list_content = 2130903115;
    public static int loading = 2130903116;
    public static int location_choose = 2130903117;
    public static int location_choose_filters = 2130903118;
    public static int longtime = 2130903119;
    /**
     * MenuResIds.main is a menu resource with a different number. Pass this one to inflate or
     * setContentView, not to a menu inflater.
     */
    public static int main = 2130903120;
    public static int map_demo = 2130903121;
    public static int map_info_window_walk = 2130903122;
    /**
     * Despite its name, this is entry 83 (0x53) with type byte 0x03, not the 0x0F carried by
     * MenuResIds.
     */
    public static int menu = 2130903123;
    public static int menu_list_item = 2130903124;
    public static int mm_map_fragment = 2130903126;
    public static int mv_notification_detail = 2130903127;
    public static int mv_notification_list_item = 2130903128;
    public static int mv_notifications = 2130903129;
    public static int mv_notifications_menu = 2130903130;
    /**
     * notifications_header is entry 98, eight above mv_notifications_menu at 90.
     */
    public static int notifications_header = 2130903138;
    public static int number_picker = 2130903139;
    public static int number_picker_textview = 2130903140;
    public static int partner_item = 2130903141;
    public static int passing_time = 2130903142;
    public static int planner_request_new = 2130903143;
    public static int planner_request_new_menu = 2130903144;
    public static int planner_request_new_menu_xl = 2130903145;
    public static int planner_request_new_xl = 2130903146;
    public static int poi_around_me = 2130903147;
    public static int poi_around_me_menu = 2130903148;
    public static int pp_answer_item = 2130903149;
    public static int pp_question_item = 2130903150;
    public static int pp_questions_header = 2130903151;
    public static int radiuz_cardnumber = 2130903154;
    public static int search_result = 2130903155;
    public static int settings = 2130903156;
    public static int settings_menu = 2130903157;
    public static int sherlock_spinner_dropdown_item = 2130903158;
    public static int sherlock_spinner_item = 2130903159;
    /**
     * Entry 120 (0x78), while MenuResIds.stop_choose is 0x7f0f000b. stop_choose_actionbar below,
     * at entry 121, also exists in Id as 2131493173.
     */
    public static int stop_choose = 2130903160;
    public static int stop_choose_actionbar = 2130903161;
    public static int stop_detail = 2130903162;
    public static int stop_detail_list_item = 2130903163;
    public static int stop_detail_listfragment = 2130903164;
    /**
     * Entry 125 (0x7D), while MenuResIds.stopline_detail is 0x7f0f000c.
     */
    public static int stopline_detail = 2130903165;
    public static int stopline_detail_list_header = 2130903166;
    public static int stopline_detail_list_item = 2130903167;
    public static int stopline_detail_listfragment = 2130903168;
    public static int stopline_detail_schedule = 2130903169;
    public static int stopline_schedule_detail_listfragment = 2130903170;
    public static int trans_trip_detail_trip_block = 2130903171;
    public static int trip_alternatives = 2130903172;
    public static int trip_alternatives_list_item = 2130903173;
    public static int trip_choose_footer = 2130903174;
    public static int trip_choose_header = 2130903175;
    /**
     * Entry 136 (0x88), while MenuResIds.trip_detail is 0x7f0f000d.
     */
    public static int trip_detail = 2130903176;
    public static int trip_detail_header = 2130903177;
    public static int trip_detail_list_item = 2130903178;
    public static int trip_detail_list_item_header = 2130903179;
    public static int trip_icons_dots = 2130903180;
    public static int trip_icons_view_arrow = 2130903181;
    public static int trip_icons_view_icon = 2130903182;
    public static int trip_leg_detail_route_segment_divider = 2130903183;
    public static int trip_list_content = 2130903184;
    public static int trip_list_item = 2130903185;
    public static int trip_modality_choose = 2130903186;
    public static int trip_modality_choose_list_item = 2130903187;
    public static int tripleg_detail = 2130903188;
    public static int tripleg_detail_instructions_view = 2130903189;
    public static int tripleg_detail_list_item = 2130903190;
    /**
     * tv_today, tv_tomorrow and tv_weekday are entries 151, 152 and 153, the last three in the
     * class.
     */
    public static int tv_today = 2130903191;
    public static int tv_tomorrow = 2130903192;
    public static int tv_weekday = 2130903193;
}
