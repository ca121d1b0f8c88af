/*
 * Holds a flat table of 424 named int identifiers, one public static field per image, background,
 * selector or icon name, so other code can refer to an entry by field name instead of by a raw
 * number. Nothing here computes anything: each field gets its value from its initializer when the
 * class is initialized, and no code shown here assigns it again. Fields appear in alphabetical
 * order of name, and their values rise strictly from 2130837504 to 2130837988. Of the integers in
 * that span, 61 belong to no field.
 */
package nl.selvoto.travelkit;

/**
 * Declared final, so it cannot be subclassed. It has no methods and no explicit constructor, so
 * the static fields below are all it offers. The fields are static but not final, so they are not
 * compile-time constants. The compiler cannot inline them into other classes, and they cannot
 * serve as switch case labels or annotation values. Any code that assigns one changes the value
 * every later reader sees.
 */
public final class DrawableIds {
	/**
	 * Lowest value in the table. 2130837504 is 0x7F020000 in hexadecimal, and every value here
	 * shares that upper half, 0x7F02. Entries therefore differ only in the low 16 bits, which run
	 * from 0x0000 here to 0x01E4 on the last field. Through this whole first prefixed run the
	 * values are strictly consecutive, each field one more than the field above it.
	 */
	public static int abs__ab_bottom_solid_dark_holo = 2130837504;
	public static int abs__ab_bottom_solid_inverse_holo = 2130837505;
	/**
	 * Variants of one picture sit near each other only because ordering is by name. Here dark is
	 * 2130837504, inverse 2130837505 and light 2130837506, while the share-pack pair further down
	 * is adjacent at 2130837509 and 2130837510. A theme lookup cannot derive a light id from its
	 * dark one by a fixed offset.
	 */
	public static int abs__ab_bottom_solid_light_holo = 2130837506;
	public static int abs__ab_bottom_transparent_dark_holo = 2130837507;
	public static int abs__ab_bottom_transparent_light_holo = 2130837508;
	public static int abs__ab_share_pack_holo_dark = 2130837509;
	public static int abs__ab_share_pack_holo_light = 2130837510;
	public static int abs__ab_solid_dark_holo = 2130837511;
	public static int abs__ab_solid_light_holo = 2130837512;
	public static int abs__ab_solid_shadow_holo = 2130837513;
	public static int abs__ab_stacked_solid_dark_holo = 2130837514;
	public static int abs__ab_stacked_solid_light_holo = 2130837515;
	public static int abs__ab_stacked_transparent_dark_holo = 2130837516;
	public static int abs__ab_stacked_transparent_light_holo = 2130837517;
	public static int abs__ab_transparent_dark_holo = 2130837518;
	public static int abs__ab_transparent_light_holo = 2130837519;
	public static int abs__activated_background_holo_dark = 2130837520;
	public static int abs__activated_background_holo_light = 2130837521;
	public static int abs__btn_cab_done_default_holo_dark = 2130837522;
	public static int abs__btn_cab_done_default_holo_light = 2130837523;
	public static int abs__btn_cab_done_focused_holo_dark = 2130837524;
	public static int abs__btn_cab_done_focused_holo_light = 2130837525;
	public static int abs__btn_cab_done_holo_dark = 2130837526;
	public static int abs__btn_cab_done_holo_light = 2130837527;
	public static int abs__btn_cab_done_pressed_holo_dark = 2130837528;
	public static int abs__btn_cab_done_pressed_holo_light = 2130837529;
	public static int abs__cab_background_bottom_holo_dark = 2130837530;
	public static int abs__cab_background_bottom_holo_light = 2130837531;
	public static int abs__cab_background_top_holo_dark = 2130837532;
	public static int abs__cab_background_top_holo_light = 2130837533;
	public static int abs__dialog_full_holo_dark = 2130837534;
	public static int abs__dialog_full_holo_light = 2130837535;
	public static int abs__ic_ab_back_holo_dark = 2130837536;
	public static int abs__ic_ab_back_holo_light = 2130837537;
	public static int abs__ic_cab_done_holo_dark = 2130837538;
	public static int abs__ic_cab_done_holo_light = 2130837539;
	public static int abs__ic_clear = 2130837540;
	public static int abs__ic_clear_disabled = 2130837541;
	public static int abs__ic_clear_holo_light = 2130837542;
	public static int abs__ic_clear_normal = 2130837543;
	public static int abs__ic_clear_search_api_disabled_holo_light = 2130837544;
	public static int abs__ic_clear_search_api_holo_light = 2130837545;
	public static int abs__ic_go = 2130837546;
	public static int abs__ic_go_search_api_holo_light = 2130837547;
	public static int abs__ic_menu_moreoverflow_holo_dark = 2130837548;
	public static int abs__ic_menu_moreoverflow_holo_light = 2130837549;
	public static int abs__ic_menu_moreoverflow_normal_holo_dark = 2130837550;
	public static int abs__ic_menu_moreoverflow_normal_holo_light = 2130837551;
	public static int abs__ic_menu_share_holo_dark = 2130837552;
	public static int abs__ic_menu_share_holo_light = 2130837553;
	public static int abs__ic_search = 2130837554;
	public static int abs__ic_search_api_holo_light = 2130837555;
	public static int abs__ic_voice_search = 2130837556;
	public static int abs__ic_voice_search_api_holo_light = 2130837557;
	public static int abs__item_background_holo_dark = 2130837558;
	public static int abs__item_background_holo_light = 2130837559;
	public static int abs__list_activated_holo = 2130837560;
	public static int abs__list_divider_holo_dark = 2130837561;
	public static int abs__list_divider_holo_light = 2130837562;
	public static int abs__list_focused_holo = 2130837563;
	public static int abs__list_longpressed_holo = 2130837564;
	public static int abs__list_pressed_holo_dark = 2130837565;
	public static int abs__list_pressed_holo_light = 2130837566;
	public static int abs__list_selector_background_transition_holo_dark = 2130837567;
	public static int abs__list_selector_background_transition_holo_light = 2130837568;
	public static int abs__list_selector_disabled_holo_dark = 2130837569;
	public static int abs__list_selector_disabled_holo_light = 2130837570;
	public static int abs__list_selector_holo_dark = 2130837571;
	public static int abs__list_selector_holo_light = 2130837572;
	public static int abs__menu_dropdown_panel_holo_dark = 2130837573;
	public static int abs__menu_dropdown_panel_holo_light = 2130837574;
	public static int abs__progress_bg_holo_dark = 2130837575;
	public static int abs__progress_bg_holo_light = 2130837576;
	public static int abs__progress_horizontal_holo_dark = 2130837577;
	public static int abs__progress_horizontal_holo_light = 2130837578;
	public static int abs__progress_medium_holo = 2130837579;
	public static int abs__progress_primary_holo_dark = 2130837580;
	public static int abs__progress_primary_holo_light = 2130837581;
	public static int abs__progress_secondary_holo_dark = 2130837582;
	public static int abs__progress_secondary_holo_light = 2130837583;
	public static int abs__search_dropdown_dark = 2130837584;
	public static int abs__search_dropdown_light = 2130837585;
	public static int abs__spinner_48_inner_holo = 2130837586;
	public static int abs__spinner_48_outer_holo = 2130837587;
	public static int abs__spinner_ab_default_holo_dark = 2130837588;
	public static int abs__spinner_ab_default_holo_light = 2130837589;
	public static int abs__spinner_ab_disabled_holo_dark = 2130837590;
	public static int abs__spinner_ab_disabled_holo_light = 2130837591;
	public static int abs__spinner_ab_focused_holo_dark = 2130837592;
	public static int abs__spinner_ab_focused_holo_light = 2130837593;
	public static int abs__spinner_ab_holo_dark = 2130837594;
	public static int abs__spinner_ab_holo_light = 2130837595;
	public static int abs__spinner_ab_pressed_holo_dark = 2130837596;
	public static int abs__spinner_ab_pressed_holo_light = 2130837597;
	public static int abs__tab_indicator_ab_holo = 2130837598;
	public static int abs__tab_selected_focused_holo = 2130837599;
	public static int abs__tab_selected_holo = 2130837600;
	public static int abs__tab_selected_pressed_holo = 2130837601;
	public static int abs__tab_unselected_pressed_holo = 2130837602;
	public static int abs__textfield_search_default_holo_dark = 2130837603;
	public static int abs__textfield_search_default_holo_light = 2130837604;
	public static int abs__textfield_search_right_default_holo_dark = 2130837605;
	public static int abs__textfield_search_right_default_holo_light = 2130837606;
	public static int abs__textfield_search_right_selected_holo_dark = 2130837607;
	public static int abs__textfield_search_right_selected_holo_light = 2130837608;
	public static int abs__textfield_search_selected_holo_dark = 2130837609;
	public static int abs__textfield_search_selected_holo_light = 2130837610;
	public static int abs__textfield_searchview_holo_dark = 2130837611;
	public static int abs__textfield_searchview_holo_light = 2130837612;
	public static int abs__textfield_searchview_right_holo_dark = 2130837613;
	public static int abs__textfield_searchview_right_holo_light = 2130837614;
	/**
	 * First name after the prefixed block. Its value 2130837615 is exactly one more than the last
	 * prefixed field, so numbering continues across groups without a break. A value is tied to the
	 * field's position in the sorted list, not to its prefix.
	 */
	public static int balloon_disclosure = 2130837615;
	public static int balloon_overlay_bg_selector = 2130837616;
	public static int balloon_overlay_close = 2130837617;
	public static int balloon_overlay_focused = 2130837618;
	public static int balloon_overlay_unfocused = 2130837619;
	/**
	 * The bg_ fields start here and run to 2130837675. They hold 55 fields over 56 integers,
	 * because one value inside the run is skipped.
	 */
	public static int bg_actionbar = 2130837620;
	public static int bg_actionbar_gradient = 2130837621;
	public static int bg_chess = 2130837622;
	public static int bg_chess_repeat = 2130837623;
	public static int bg_cursor_black = 2130837624;
	public static int bg_edit_text = 2130837625;
	public static int bg_first = 2130837626;
	public static int bg_grey_dark = 2130837627;
	public static int bg_grey_dark_clickable = 2130837628;
	public static int bg_grey_dark_clickable_divider_bottom_large = 2130837629;
	public static int bg_grey_dark_clickable_divider_top_large = 2130837630;
	public static int bg_grey_dark_clickable_top_gradient = 2130837631;
	public static int bg_grey_light = 2130837632;
	public static int bg_grey_light_clickable = 2130837633;
	public static int bg_imageview_bordered = 2130837634;
	public static int bg_left_shadow = 2130837635;
	public static int bg_list = 2130837636;
	public static int bg_list_clickable = 2130837637;
	public static int bg_list_dark = 2130837638;
	public static int bg_list_header = 2130837639;
	public static int bg_list_right = 2130837640;
	public static int bg_list_right_clickable = 2130837641;
	public static int bg_menu = 2130837642;
	public static int bg_menu_active = 2130837643;
	/**
	 * This is the skipped value. bg_menu_active above is 2130837643 and this field is 2130837645,
	 * so 2130837644 maps to no name in the table. Code that walks the range by incrementing from
	 * the first value meets numbers like this one that match no field.
	 */
	public static int bg_menu_item = 2130837645;
	public static int bg_menu_item_active = 2130837646;
	public static int bg_menu_item_clickable = 2130837647;
	public static int bg_pattern_clickable = 2130837648;
	public static int bg_ride_number_arrival = 2130837649;
	public static int bg_ride_number_departure = 2130837650;
	public static int bg_shadow_fat_down = 2130837651;
	public static int bg_shadow_fat_right = 2130837652;
	public static int bg_shadow_fat_up = 2130837653;
	public static int bg_squared = 2130837654;
	public static int bg_squared_filters = 2130837655;
	public static int bg_squared_menu = 2130837656;
	public static int bg_squared_menu_repeat = 2130837657;
	public static int bg_squared_origi = 2130837658;
	public static int bg_squared_repeat = 2130837659;
	public static int bg_switch_advice = 2130837660;
	public static int bg_switch_advice_clickable = 2130837661;
	public static int bg_switch_advice_pressed = 2130837662;
	public static int bg_tab_clickable = 2130837663;
	public static int bg_tab_selected = 2130837664;
	public static int bg_tab_separator = 2130837665;
	public static int bg_transparent_clickable = 2130837666;
	public static int bg_white = 2130837667;
	public static int bg_white_clickable = 2130837668;
	public static int bg_white_dark_clickable = 2130837669;
	public static int bg_white_divider_bottom_small = 2130837670;
	public static int bg_white_divider_top_small = 2130837671;
	public static int bg_white_grey_clickable = 2130837672;
	public static int bg_white_light_grey_clickable = 2130837673;
	public static int bg_white_light_grey_clickable_divider = 2130837674;
	public static int bg_white_light_grey_clickable_inverse = 2130837675;
	/**
	 * Name sorting places black_transparent after the bg_ run even though it has no bg_ prefix.
	 * Alphabetical order, not purpose, decides where a field and its number fall.
	 */
	public static int black_transparent = 2130837676;
	public static int bottom_divider_alternatives = 2130837677;
	/**
	 * The btn_ fields take the consecutive values 2130837678 to 2130837694. Each base name is
	 * followed directly by its state variants, so btn_myl is 2130837689 and its normal and pressed
	 * forms are 2130837690 and 2130837691.
	 */
	public static int btn_cling_normal = 2130837678;
	public static int btn_cling_pressed = 2130837679;
	public static int btn_default_disabled_focused_holo_dark = 2130837680;
	public static int btn_default_disabled_holo_dark = 2130837681;
	public static int btn_default_focused_holo_dark = 2130837682;
	public static int btn_default_holo_light = 2130837683;
	public static int btn_default_holo_theme = 2130837684;
	public static int btn_default_normal_holo_dark = 2130837685;
	public static int btn_default_normal_holo_light = 2130837686;
	public static int btn_default_pressed_holo_dark = 2130837687;
	public static int btn_default_pressed_holo_light = 2130837688;
	public static int btn_myl = 2130837689;
	public static int btn_myl_normal = 2130837690;
	public static int btn_myl_pressed = 2130837691;
	public static int btn_white = 2130837692;
	public static int btn_white_selectable = 2130837693;
	public static int btn_white_selected = 2130837694;
	/**
	 * Nine check_ entries, one per travel-mode word, take the consecutive values 2130837695
	 * through 2130837703. Each of these words also has an ic_ field later on, but with an
	 * unrelated number. A mode's check_ id and its ic_ id cannot be converted into each other
	 * arithmetically.
	 */
	public static int check_bike = 2130837695;
	public static int check_bus = 2130837696;
	public static int check_car = 2130837697;
	public static int check_ferry = 2130837698;
	public static int check_foot = 2130837699;
	public static int check_metro = 2130837700;
	public static int check_train = 2130837701;
	public static int check_tram = 2130837702;
	public static int check_transit = 2130837703;
	public static int cling = 2130837704;
	public static int cling_button_bg = 2130837705;
	/**
	 * Largest jump in the table. cling_button_bg above is 2130837705 and this field is 2130837737,
	 * so the 31 values 2130837706 to 2130837736 are unassigned. From here the 24
	 * common_signin_btn_ fields run consecutively again, up to 2130837760.
	 */
	public static int common_signin_btn_icon_dark = 2130837737;
	public static int common_signin_btn_icon_disabled_dark = 2130837738;
	public static int common_signin_btn_icon_disabled_focus_dark = 2130837739;
	public static int common_signin_btn_icon_disabled_focus_light = 2130837740;
	public static int common_signin_btn_icon_disabled_light = 2130837741;
	public static int common_signin_btn_icon_focus_dark = 2130837742;
	public static int common_signin_btn_icon_focus_light = 2130837743;
	public static int common_signin_btn_icon_light = 2130837744;
	public static int common_signin_btn_icon_normal_dark = 2130837745;
	public static int common_signin_btn_icon_normal_light = 2130837746;
	public static int common_signin_btn_icon_pressed_dark = 2130837747;
	public static int common_signin_btn_icon_pressed_light = 2130837748;
	/**
	 * The text set repeats the twelve icon states one for one and in the same order. Each text
	 * field is therefore exactly 12 above its icon counterpart, as with icon_dark at 2130837737
	 * and text_dark at 2130837749.
	 */
	public static int common_signin_btn_text_dark = 2130837749;
	public static int common_signin_btn_text_disabled_dark = 2130837750;
	public static int common_signin_btn_text_disabled_focus_dark = 2130837751;
	public static int common_signin_btn_text_disabled_focus_light = 2130837752;
	public static int common_signin_btn_text_disabled_light = 2130837753;
	public static int common_signin_btn_text_focus_dark = 2130837754;
	public static int common_signin_btn_text_focus_light = 2130837755;
	public static int common_signin_btn_text_light = 2130837756;
	public static int common_signin_btn_text_normal_dark = 2130837757;
	public static int common_signin_btn_text_normal_light = 2130837758;
	public static int common_signin_btn_text_pressed_dark = 2130837759;
	public static int common_signin_btn_text_pressed_light = 2130837760;
	/**
	 * Follows the sign-in run with no gap at 2130837761. Numbering starts skipping again only
	 * inside the drw_ group below.
	 */
	public static int dav_blue_dot = 2130837761;
	public static int divider_alternatives_clickable = 2130837762;
	public static int drw_alternatives_stop = 2130837763;
	/**
	 * 2130837764 and 2130837765 are absent between drw_alternatives_stop and this field.
	 * 2130837767 and 2130837772 are also skipped a few lines further on, so neighbouring names in
	 * this drw_ group do not imply neighbouring values.
	 */
	public static int drw_company_logo = 2130837766;
	public static int drw_from = 2130837768;
	public static int drw_from_to = 2130837769;
	public static int drw_from_to_pressed = 2130837770;
	public static int drw_interstop = 2130837771;
	public static int drw_line = 2130837773;
	public static int drw_moop_logo = 2130837774;
	public static int drw_stop = 2130837775;
	public static int drw_to = 2130837776;
	public static int drw_veolia = 2130837777;
	/**
	 * Three values, 2130837778 to 2130837780, are unused before this field, which follows the last
	 * drw_ entry at 2130837777.
	 */
	public static int edit_text_theme_color1 = 2130837781;
	public static int edit_text_theme_white = 2130837782;
	public static int filters_divider = 2130837783;
	public static int green_rectangle = 2130837785;
	public static int grey_dark_darker_clickable = 2130837786;
	public static int grey_pressed_background = 2130837787;
	/**
	 * Start of the ic_ block, the largest group: 119 fields spread over 2130837788 to 2130837911.
	 * Inside it, five integers belong to no field.
	 */
	public static int ic_action_search = 2130837788;
	public static int ic_action_search_white = 2130837789;
	public static int ic_alternatives = 2130837790;
	public static int ic_arrow_down = 2130837791;
	public static int ic_arrow_right = 2130837792;
	public static int ic_bike = 2130837793;
	public static int ic_bike_disabled = 2130837794;
	/**
	 * 2130837795 is skipped after ic_bike_disabled. The suffixed bus names that follow are
	 * separate fields with their own values. Choosing between the plain and a suffixed icon means
	 * reading a different field, not adjusting a number.
	 */
	public static int ic_bus = 2130837796;
	public static int ic_bus_connexxion = 2130837797;
	public static int ic_bus_cxx = 2130837798;
	/**
	 * Disabled variants are not a fixed distance from their base icon. ic_bike to ic_bike_disabled
	 * is plus 1, from 2130837793 to 2130837794. ic_bus to ic_bus_disabled is plus 3, from
	 * 2130837796 to 2130837799, because three suffixed bus names sort between them.
	 */
	public static int ic_bus_disabled = 2130837799;
	public static int ic_bus_gvb = 2130837800;
	public static int ic_bus_gvu = 2130837801;
	public static int ic_bus_veolia = 2130837802;
	public static int ic_buzz_and_credits = 2130837803;
	public static int ic_car = 2130837804;
	public static int ic_car_disabled = 2130837805;
	public static int ic_clock = 2130837806;
	public static int ic_company_logo = 2130837807;
	public static int ic_contact_disabled = 2130837808;
	public static int ic_current_location = 2130837809;
	public static int ic_directions = 2130837810;
	/**
	 * The name is spelled exactly as it stands, and references must use this identifier unchanged.
	 */
	public static int ic_empy = 2130837811;
	public static int ic_facebook = 2130837812;
	public static int ic_fav = 2130837813;
	public static int ic_fav_disabled = 2130837814;
	public static int ic_fav_tab = 2130837815;
	public static int ic_fav_white = 2130837816;
	public static int ic_favs = 2130837817;
	public static int ic_ferry = 2130837818;
	public static int ic_ferry_disabled = 2130837819;
	public static int ic_ferry_gvb = 2130837820;
	public static int ic_foot = 2130837821;
	public static int ic_foot_disabled = 2130837822;
	public static int ic_from = 2130837823;
	public static int ic_goabout = 2130837824;
	/**
	 * 2130837825 has no field; it falls between the entry above and this one.
	 */
	public static int ic_google_location = 2130837826;
	public static int ic_green_stops = 2130837827;
	public static int ic_guarded = 2130837828;
	public static int ic_info = 2130837829;
	public static int ic_info_selected = 2130837830;
	public static int ic_info_small = 2130837831;
	public static int ic_launcher = 2130837832;
	public static int ic_list_trips = 2130837833;
	/**
	 * The current-location and home-location icons each come as a plain, clickable and disabled
	 * triple on three consecutive values. These are 2130837834 to 2130837836 and 2130837837 to
	 * 2130837839, so within each triple the clickable id is the plain id plus 1 and the disabled
	 * id the plain id plus 2.
	 */
	public static int ic_location_current = 2130837834;
	public static int ic_location_current_clickable = 2130837835;
	public static int ic_location_current_disabled = 2130837836;
	public static int ic_location_home = 2130837837;
	public static int ic_location_home_clickable = 2130837838;
	public static int ic_location_home_disabled = 2130837839;
	public static int ic_location_switch = 2130837840;
	public static int ic_location_work = 2130837841;
	public static int ic_locations = 2130837842;
	public static int ic_map = 2130837843;
	public static int ic_map_end = 2130837844;
	public static int ic_map_point_disabled = 2130837845;
	public static int ic_map_pointer = 2130837846;
	public static int ic_map_pointer_dark = 2130837847;
	public static int ic_map_shop = 2130837848;
	public static int ic_menu = 2130837849;
	public static int ic_menu_search = 2130837850;
	public static int ic_menu_set_as = 2130837851;
	public static int ic_menu_today = 2130837852;
	public static int ic_metro = 2130837853;
	public static int ic_metro_disabled = 2130837854;
	public static int ic_metro_gvb = 2130837855;
	public static int ic_modality_cost = 2130837856;
	public static int ic_modality_pollution = 2130837857;
	public static int ic_modality_time = 2130837858;
	public static int ic_more_advices = 2130837859;
	public static int ic_navigation_drawer = 2130837860;
	public static int ic_nearby_tab = 2130837861;
	public static int ic_notification = 2130837862;
	public static int ic_notifications = 2130837863;
	public static int ic_plan = 2130837864;
	public static int ic_planner = 2130837865;
	public static int ic_planner_selected = 2130837866;
	public static int ic_plusone_medium_off_client = 2130837867;
	public static int ic_plusone_small_off_client = 2130837868;
	public static int ic_plusone_standard_off_client = 2130837869;
	public static int ic_plusone_tall_off_client = 2130837870;
	public static int ic_pois = 2130837871;
	public static int ic_profile_selected = 2130837872;
	public static int ic_search = 2130837873;
	public static int ic_settings = 2130837874;
	public static int ic_settings_selected = 2130837875;
	/**
	 * 2130837876 and 2130837877 are unused between ic_settings_selected and ic_star_tab.
	 */
	public static int ic_star_tab = 2130837878;
	public static int ic_stoptimes = 2130837879;
	public static int ic_stoptimes_selected = 2130837880;
	public static int ic_switch_from_to = 2130837881;
	public static int ic_switch_from_to_pressed = 2130837882;
	public static int ic_tab_walks = 2130837883;
	public static int ic_three_dots = 2130837884;
	public static int ic_to = 2130837885;
	public static int ic_top_shadow = 2130837886;
	public static int ic_train = 2130837887;
	public static int ic_train_disabled = 2130837888;
	public static int ic_train_ns = 2130837889;
	public static int ic_train_ns_intercity = 2130837890;
	public static int ic_train_ns_sprinter = 2130837891;
	public static int ic_train_ns_stoptrein = 2130837892;
	public static int ic_train_thalys = 2130837893;
	public static int ic_train_veolia = 2130837894;
	public static int ic_tram = 2130837895;
	public static int ic_tram_disabled = 2130837896;
	public static int ic_tram_gvb = 2130837897;
	public static int ic_transit = 2130837898;
	public static int ic_transit_disabled = 2130837899;
	public static int ic_transparent = 2130837900;
	public static int ic_traveltype_dots = 2130837901;
	public static int ic_trip = 2130837902;
	public static int ic_trip_icon_dots = 2130837903;
	public static int ic_twitter = 2130837904;
	public static int ic_veolia = 2130837905;
	public static int ic_veolia_selected = 2130837906;
	/**
	 * 2130837907 is unused before this field, even though the field above ends at 2130837906.
	 */
	public static int ic_walks_white = 2130837908;
	public static int ic_warning = 2130837909;
	public static int ic_warning_close = 2130837910;
	public static int ic_warning_red = 2130837911;
	/**
	 * Four values, 2130837912 to 2130837915, are skipped after ic_warning_red, where the ic_ block
	 * ends.
	 */
	public static int line_under = 2130837916;
	public static int logo9292 = 2130837917;
	/**
	 * 2130837918 is skipped between the field above and this one.
	 */
	public static int no_image = 2130837919;
	/**
	 * The np_numberpicker_ fields run without a gap from 2130837920 to 2130837948, 29 entries in
	 * all. They hold 14 down states, one selection divider, then 14 up states. In each direction
	 * all seven states have a dark and a light member on adjacent values.
	 */
	public static int np_numberpicker_down_btn_holo_dark = 2130837920;
	public static int np_numberpicker_down_btn_holo_light = 2130837921;
	public static int np_numberpicker_down_disabled_focused_holo_dark = 2130837922;
	public static int np_numberpicker_down_disabled_focused_holo_light = 2130837923;
	public static int np_numberpicker_down_disabled_holo_dark = 2130837924;
	public static int np_numberpicker_down_disabled_holo_light = 2130837925;
	public static int np_numberpicker_down_focused_holo_dark = 2130837926;
	public static int np_numberpicker_down_focused_holo_light = 2130837927;
	public static int np_numberpicker_down_longpressed_holo_dark = 2130837928;
	public static int np_numberpicker_down_longpressed_holo_light = 2130837929;
	public static int np_numberpicker_down_normal_holo_dark = 2130837930;
	public static int np_numberpicker_down_normal_holo_light = 2130837931;
	public static int np_numberpicker_down_pressed_holo_dark = 2130837932;
	public static int np_numberpicker_down_pressed_holo_light = 2130837933;
	public static int np_numberpicker_selection_divider = 2130837934;
	/**
	 * Each up field is exactly 15 above the down field of the same state, because the divider adds
	 * one to the 14 down entries. For example, down_btn_holo_dark is 2130837920 and
	 * up_btn_holo_dark is 2130837935.
	 */
	public static int np_numberpicker_up_btn_holo_dark = 2130837935;
	public static int np_numberpicker_up_btn_holo_light = 2130837936;
	public static int np_numberpicker_up_disabled_focused_holo_dark = 2130837937;
	public static int np_numberpicker_up_disabled_focused_holo_light = 2130837938;
	public static int np_numberpicker_up_disabled_holo_dark = 2130837939;
	public static int np_numberpicker_up_disabled_holo_light = 2130837940;
	public static int np_numberpicker_up_focused_holo_dark = 2130837941;
	public static int np_numberpicker_up_focused_holo_light = 2130837942;
	public static int np_numberpicker_up_longpressed_holo_dark = 2130837943;
	public static int np_numberpicker_up_longpressed_holo_light = 2130837944;
	public static int np_numberpicker_up_normal_holo_dark = 2130837945;
	public static int np_numberpicker_up_normal_holo_light = 2130837946;
	public static int np_numberpicker_up_pressed_holo_dark = 2130837947;
	public static int np_numberpicker_up_pressed_holo_light = 2130837948;
	/**
	 * This second prefixed set covers only the button entries: four fields on 2130837949 to
	 * 2130837952. It has no disabled, focused, long-pressed, normal or pressed variants of its
	 * own.
	 */
	public static int np_veolia_numberpicker_down_btn_holo_dark = 2130837949;
	public static int np_veolia_numberpicker_down_btn_holo_light = 2130837950;
	public static int np_veolia_numberpicker_up_btn_holo_dark = 2130837951;
	public static int np_veolia_numberpicker_up_btn_holo_light = 2130837952;
	/**
	 * 2130837953 is unused just before this field.
	 */
	public static int panel_background = 2130837954;
	public static int platform_background = 2130837955;
	public static int poi_filter_check_off_holo_light = 2130837956;
	public static int poi_filter_check_on_holo_light = 2130837957;
	public static int powered_by_google_dark = 2130837958;
	public static int powered_by_google_light = 2130837959;
	public static int red_segmented_control_background = 2130837960;
	public static int segmented_control_background = 2130837961;
	public static int selectable_background_transparent_and_grey = 2130837962;
	public static int selectable_white_background = 2130837963;
	/**
	 * 2130837964 is skipped before this field, between selectable_white_background and
	 * tab_control_background.
	 */
	public static int tab_control_background = 2130837965;
	public static int tab_segmented_control_background = 2130837966;
	public static int textfield_activated_holo_light = 2130837967;
	public static int textfield_activated_theme_color1 = 2130837968;
	public static int textfield_activated_white = 2130837969;
	public static int textfield_default_holo_light = 2130837970;
	public static int textfield_disabled_focused_holo_light = 2130837971;
	public static int textfield_disabled_holo_light = 2130837972;
	public static int textfield_holo_light = 2130837973;
	public static int transparent_1px = 2130837974;
	/**
	 * 2130837975 and 2130837976 are unused before this field.
	 */
	public static int transparent_transparent_white_selectable = 2130837977;
	public static int trip_save_icon = 2130837978;
	public static int veolia_bus = 2130837979;
	/**
	 * Seven values, 2130837980 to 2130837986, are unused between the field above and this one.
	 * This is the second-largest gap after the one before the sign-in run.
	 */
	public static int white_light_grey_clickable = 2130837987;
	/**
	 * Highest value in the table, 2130837988, or 0x7F0201E4. With 424 fields over the 485 integers
	 * from 2130837504 up to here, 61 numbers are unused. A new field placed in name order needs a
	 * value not already present, and changing an existing value changes what every reader of that
	 * field receives.
	 */
	public static int white_theme_clickable = 2130837988;
}
