/*
 * Maps each string resource name to a numeric id, with one public static int field per resource in
 * a single final class that has no methods and does no lookup of its own. Fields are listed in
 * name order, while their numbers follow a separate order, so neighbouring lines often hold
 * non-adjacent values. No field is final, so every field is shared mutable state: an assignment
 * anywhere changes the id that every later reader sees, and none of them can serve as a switch
 * case label.
 */
package nl.selvoto.travelkit;

/** Generated ids of the app's string resources. */
public final class StringResourceIds {
    /**
     * Like every field in this class, this one is public, static and not final, so it is not a
     * compile-time constant. Each read fetches the current value at run time, and code that
     * branches on an id needs if/else comparisons instead of case labels. The first four abs__
     * fields run from 2131427388 to 2131427391 in step with their names, but later abs__ entries
     * break that pattern.
     */
    public static int abs__action_bar_home_description = 2131427388;
    public static int abs__action_bar_up_description = 2131427389;
    public static int abs__action_menu_overflow_description = 2131427390;
    public static int abs__action_mode_done = 2131427391;
    /**
     * Name order and value order split here: dialog_title_default holds 2131427393, while the
     * see_all field on the next line holds 2131427392, one lower. Code must not assume that an
     * alphabetically later field has a larger id.
     */
    public static int abs__activity_chooser_view_dialog_title_default = 2131427393;
    public static int abs__activity_chooser_view_see_all = 2131427392;
    public static int abs__activitychooserview_choose_application = 2131427395;
    /**
     * The five searchview description ids do not rise in name order: clear is 2131427400, query
     * 2131427399, search 2131427398, submit 2131427401 and voice 2131427402. Taken together, the
     * fifteen abs__ ids fill 2131427388 through 2131427402 with no gaps.
     */
    public static int abs__searchview_description_clear = 2131427400;
    public static int abs__searchview_description_query = 2131427399;
    public static int abs__searchview_description_search = 2131427398;
    public static int abs__searchview_description_submit = 2131427401;
    public static int abs__searchview_description_voice = 2131427402;
    /**
     * share_action_provider_share_with (2131427394) and shareactionprovider_share_with on the next
     * line (2131427396) differ only in underscores, but they are distinct ids, so choosing the
     * wrong spelling yields a different number.
     */
    public static int abs__share_action_provider_share_with = 2131427394;
    public static int abs__shareactionprovider_share_with = 2131427396;
    public static int abs__shareactionprovider_share_with_application = 2131427397;
    public static int action_conditions = 2131427651;
    public static int action_settings = 2131427379;
    /**
     * amount_hours (2131427751) sits one above amount_min (2131427750), the reverse of their
     * listing order, and one_minute further down is 2131427754, so none of these is the other plus
     * a fixed step.
     */
    public static int amount_hours = 2131427751;
    public static int amount_min = 2131427750;
    public static int amount_of_stops = 2131427728;
    public static int app_name = 2131427378;
    public static int ask_a_question = 2131427679;
    /**
     * The six auth_client ids cover 2131427345 to 2131427350. The bad-version title, last in the
     * listing, holds the lowest of them, 2131427345.
     */
    public static int auth_client_needs_enabling_title = 2131427346;
    public static int auth_client_needs_installation_title = 2131427347;
    public static int auth_client_needs_update_title = 2131427348;
    public static int auth_client_play_services_err_notification_msg = 2131427349;
    public static int auth_client_requested_by_msg = 2131427350;
    public static int auth_client_using_bad_version_title = 2131427345;
    public static int bc_address = 2131427666;
    public static int bc_age = 2131427686;
    public static int bc_city = 2131427667;
    public static int bc_email = 2131427665;
    public static int bc_name = 2131427664;
    public static int bluemarket_downloading_failed = 2131427416;
    public static int bluemarket_downloadingnewversion = 2131427413;
    public static int bluemarket_now_installing_body = 2131427415;
    public static int bluemarket_now_installing_title = 2131427414;
    public static int btn_claim_credits = 2131427671;
    public static int btn_client_panel = 2131427701;
    public static int btn_earn_extra_credits = 2131427672;
    public static int btn_plan = 2131427722;
    public static int btn_plus_profile = 2131427700;
    public static int btn_start_walk = 2131427723;
    public static int buzz_and_credits_action_conditions = 2131427657;
    public static int buzz_and_credits_client_panel_title = 2131427694;
    public static int buzz_and_credits_conditions_title = 2131427661;
    public static int buzz_and_credits_header = 2131427644;
    public static int buzz_and_credits_info = 2131427658;
    public static int buzz_and_credits_info_title = 2131427660;
    public static int buzz_and_credits_privacy_statement = 2131427663;
    public static int buzz_and_credits_privacy_statement_title = 2131427662;
    public static int buzz_and_credits_title = 2131427659;
    public static int buzz_and_credits_want_to_join = 2131427646;
    public static int calendar_description_from = 2131427580;
    public static int calendar_description_to = 2131427581;
    public static int calendar_title = 2131427579;
    /**
     * cancel (2131427597) and cancel_capitalized (2131427727) are unrelated numbers despite the
     * shared stem, so one cannot be derived from the other.
     */
    public static int cancel = 2131427597;
    public static int cancel_capitalized = 2131427727;
    public static int cardnumber_error = 2131427513;
    /**
     * change_times (2131427747) and change_times_single (2131427748) are adjacent ids, and
     * no_changes further down holds the next value, 2131427749.
     */
    public static int change_times = 2131427747;
    public static int change_times_single = 2131427748;
    public static int check_goabout_login = 2131427758;
    public static int choose_arrival = 2131427520;
    public static int choose_arrival_time = 2131427745;
    public static int choose_departure = 2131427518;
    public static int choose_departure_time = 2131427746;
    public static int choose_when = 2131427519;
    public static int claim_and_credits = 2131427687;
    public static int claim_detail_header = 2131427673;
    public static int claim_now = 2131427675;
    public static int claim_now_bottom = 2131427678;
    public static int claim_now_call = 2131427704;
    public static int claim_now_header = 2131427676;
    public static int claim_now_middle = 2131427677;
    public static int claim_now_middle_tapped = 2131427695;
    public static int claim_now_title = 2131427693;
    public static int claim_now_url = 2131427706;
    public static int claim_warning = 2131427674;
    public static int claim_warning_call = 2131427703;
    public static int claim_warning_url = 2131427705;
    public static int com_example_app_BaseActivity = 2131427417;
    /**
     * The twenty-three common_google_play_services ids together occupy 2131427351 through
     * 2131427373, in an order unrelated to their names. For example, enable_button, enable_text
     * and enable_title run downward from 2131427362 to 2131427360.
     */
    public static int common_google_play_services_enable_button = 2131427362;
    public static int common_google_play_services_enable_text = 2131427361;
    public static int common_google_play_services_enable_title = 2131427360;
    public static int common_google_play_services_error_notification_requested_by_msg = 2131427355;
    public static int common_google_play_services_install_button = 2131427359;
    public static int common_google_play_services_install_text_phone = 2131427357;
    public static int common_google_play_services_install_text_tablet = 2131427358;
    public static int common_google_play_services_install_title = 2131427356;
    public static int common_google_play_services_invalid_account_text = 2131427368;
    public static int common_google_play_services_invalid_account_title = 2131427367;
    public static int common_google_play_services_needs_enabling_title = 2131427354;
    public static int common_google_play_services_network_error_text = 2131427366;
    public static int common_google_play_services_network_error_title = 2131427365;
    public static int common_google_play_services_notification_needs_installation_title = 2131427352;
    public static int common_google_play_services_notification_needs_update_title = 2131427353;
    public static int common_google_play_services_notification_ticker = 2131427351;
    public static int common_google_play_services_unknown_issue = 2131427369;
    public static int common_google_play_services_unsupported_date_text = 2131427372;
    public static int common_google_play_services_unsupported_text = 2131427371;
    public static int common_google_play_services_unsupported_title = 2131427370;
    public static int common_google_play_services_update_button = 2131427373;
    public static int common_google_play_services_update_text = 2131427364;
    public static int common_google_play_services_update_title = 2131427363;
    public static int common_signin_button_text = 2131427374;
    public static int common_signin_button_text_long = 2131427375;
    /**
     * The seven connection_ ids span 2131427381 to 2131427387. forbidden is 2131427381 and
     * unauthorized is 2131427382, while the generic connection_error is 2131427384, in the middle
     * of the group.
     */
    public static int connection_error = 2131427384;
    public static int connection_forbidden = 2131427381;
    public static int connection_not_found = 2131427383;
    public static int connection_technical_client_error = 2131427386;
    public static int connection_technical_error = 2131427387;
    public static int connection_technical_server_error = 2131427385;
    public static int connection_unauthorized = 2131427382;
    public static int contact_and_feedback = 2131427654;
    public static int costs_label = 2131427623;
    public static int credits = 2131427669;
    public static int data_is_loading = 2131427486;
    public static int datetime_choose = 2131427410;
    public static int departure_times_favourites = 2131427544;
    public static int departure_times_nearby = 2131427543;
    public static int departure_times_search = 2131427476;
    public static int departure_times_title = 2131427499;
    public static int direction_1s = 2131427503;
    public static int direction_1s_lc = 2131427504;
    public static int distance_short = 2131427527;
    public static int disturbance_notification_title = 2131427762;
    /**
     * drawer_close (2131427635) is one above drawer_open (2131427634), although it is listed
     * first.
     */
    public static int drawer_close = 2131427635;
    public static int drawer_open = 2131427634;
    public static int earn_1000_credits = 2131427698;
    public static int earn_extra_credits = 2131427699;
    public static int earn_extra_credits_header = 2131427702;
    public static int email = 2131427571;
    public static int email_popup_title = 2131427681;
    public static int emissions = 2131427523;
    public static int emissions_label = 2131427624;
    public static int empty = 2131427559;
    public static int empty_list = 2131427481;
    public static int empty_list_favs = 2131427483;
    public static int empty_list_loading = 2131427485;
    public static int empty_list_nearby = 2131427484;
    public static int empty_list_stop = 2131427482;
    public static int empty_points = 2131427508;
    public static int error_failed_to_pay_text = 2131427711;
    public static int error_failed_to_pay_title = 2131427710;
    public static int error_failed_to_save_to_calendar = 2131427598;
    public static int error_invalid_address = 2131427714;
    public static int error_invalid_age = 2131427713;
    public static int error_invalid_city = 2131427715;
    public static int error_invalid_email = 2131427707;
    public static int error_invalid_name = 2131427712;
    public static int error_no_data_downloaded_text = 2131427691;
    public static int error_no_data_downloaded_title = 2131427690;
    public static int error_no_notification_found_title = 2131427738;
    public static int error_no_partners_downloaded_text = 2131427689;
    public static int error_no_partners_downloaded_title = 2131427688;
    public static int error_not_enough_credits_text = 2131427709;
    public static int error_not_enough_credits_title = 2131427708;
    public static int every_so_much_hours = 2131427670;
    public static int expired_stops = 2131427529;
    public static int faq = 2131427649;
    public static int favorite_trips_title = 2131427473;
    public static int filter_choose_title = 2131427542;
    public static int friday = 2131427640;
    public static int from_target = 2131427612;
    public static int geocoder_connection_error = 2131427578;
    public static int give_feedback = 2131427680;
    public static int go_about_login_title = 2131427760;
    public static int goabout_login = 2131427759;
    public static int goabout_login_promo = 2131427765;
    public static int goabout_login_promo_two = 2131427766;
    /**
     * The six google_places_status ids span 2131427599 to 2131427604, with unknown_error lowest at
     * 2131427599 and zero_results next at 2131427600.
     */
    public static int google_places_status_invalid_request = 2131427603;
    public static int google_places_status_not_found = 2131427604;
    public static int google_places_status_over_query_limit = 2131427601;
    public static int google_places_status_request_denied = 2131427602;
    public static int google_places_status_unknown_error = 2131427599;
    public static int google_places_status_zero_results = 2131427600;
    public static int gps_provider_askturnon = 2131427466;
    public static int green_stops = 2131427716;
    public static int green_stops_intro_footer = 2131427721;
    public static int green_stops_intro_text = 2131427720;
    public static int green_stops_intro_title = 2131427719;
    public static int green_walk_detail_text = 2131427724;
    public static int guard = 2131427625;
    public static int guarded_trip_title = 2131427630;
    public static int hello = 2131427377;
    public static int hello_world = 2131427380;
    public static int hour_short = 2131427524;
    public static int i_accept = 2131427656;
    public static int i_save_credits = 2131427647;
    public static int info_manufactured_by = 2131427532;
    public static int info_offered_by = 2131427531;
    public static int info_title = 2131427534;
    public static int info_version = 2131427564;
    public static int insert_cardnumber = 2131427522;
    public static int label_arrival = 2131427490;
    public static int label_arrival_cap_first = 2131427491;
    public static int label_departure = 2131427488;
    public static int label_departure_cap_first = 2131427489;
    /**
     * label_from (2131427492) and label_from2 (2131427493) are adjacent but distinct ids; the
     * trailing digit is part of the name and selects the higher value.
     */
    public static int label_from = 2131427492;
    public static int label_from2 = 2131427493;
    public static int label_interstops = 2131427756;
    public static int label_to = 2131427494;
    public static int label_today = 2131427495;
    public static int label_tomorrow = 2131427496;
    public static int loading = 2131427617;
    public static int loading_credits = 2131427696;
    public static int loading_location_data = 2131427595;
    public static int location_choose_list = 2131427545;
    public static int location_choose_map = 2131427546;
    public static int location_choose_popup_message = 2131427465;
    public static int location_choose_popup_title = 2131427464;
    public static int location_unknown = 2131427643;
    public static int map_type_card = 2131427731;
    public static int map_type_hybrid = 2131427733;
    public static int map_type_satellite = 2131427732;
    /**
     * The five maps_api_key fields are int ids like every other field here, holding 2131427436 to
     * 2131427440. The key text itself does not appear in this class, so reading one of these
     * fields yields only the number.
     */
    public static int maps_api_key = 2131427440;
    public static int maps_api_key_all = 2131427439;
    public static int maps_api_key_jozua = 2131427436;
    public static int maps_api_key_menno = 2131427437;
    public static int maps_api_key_wouter = 2131427438;
    public static int mc_donalds_dummy_text = 2131427684;
    public static int menu_buzz_and_credits = 2131427655;
    public static int menu_calendar_save = 2131427506;
    public static int menu_create_ticket = 2131427460;
    public static int menu_filter = 2131427463;
    public static int menu_green_stops = 2131427718;
    public static int menu_information = 2131427459;
    public static int menu_my_veolia = 2131427457;
    public static int menu_navigate = 2131427507;
    public static int menu_none = 2131427462;
    public static int menu_notifications = 2131427737;
    public static int menu_planner = 2131427456;
    public static int menu_pois = 2131427622;
    public static int menu_send_report = 2131427461;
    public static int menu_settings = 2131427458;
    public static int menu_share = 2131427606;
    public static int menu_stop_times = 2131427455;
    /**
     * menu_trip_star and menu_trip_starred hold 2131427585 and 2131427586, the same one-apart
     * pairing as the stopline_detail star fields further down.
     */
    public static int menu_trip_star = 2131427585;
    public static int menu_trip_starred = 2131427586;
    public static int meu_label_alternatives = 2131427505;
    public static int mijn_veolia_call_show_title = 2131427471;
    public static int mijn_veolia_login_title = 2131427470;
    public static int mijn_veolia_report_title = 2131427472;
    /**
     * minutes_long (2131427614) and minuut_long, a few lines below (2131427615), are distinct ids
     * one apart. Neither shares a value with minutes_short (2131427525) or minutes_medium
     * (2131427526).
     */
    public static int minutes_long = 2131427614;
    public static int minutes_medium = 2131427526;
    public static int minutes_short = 2131427525;
    public static int minuut_long = 2131427615;
    public static int mm_map_fragment_connection_error = 2131427592;
    public static int mm_map_fragment_waiting_for_location = 2131427591;
    public static int mm_map_fragment_zoom_in = 2131427593;
    public static int mode_company_gvb = 2131427453;
    public static int mode_company_veolia = 2131427454;
    /**
     * mode_departs_in_5_minutes_from_departure is 2131427628, one above the mode_to_destination
     * variant two lines down (2131427627). It is not part of the mode_type run.
     */
    public static int mode_departs_in_5_minutes_from_departure = 2131427628;
    public static int mode_platform = 2131427452;
    public static int mode_to_destination_departs_in_5_minutes_from_departure = 2131427627;
    /**
     * The eleven mode_type ids fill 2131427441 through 2131427451 in the order bus, tram, metro,
     * ferry, train, foot, bike, car, lift, taxi, transit. mode_platform and the two mode_company
     * fields continue the run at 2131427452 to 2131427454.
     */
    public static int mode_type_bike = 2131427447;
    public static int mode_type_bus = 2131427441;
    public static int mode_type_car = 2131427448;
    public static int mode_type_ferry = 2131427444;
    public static int mode_type_foot = 2131427446;
    public static int mode_type_lift = 2131427449;
    public static int mode_type_metro = 2131427443;
    public static int mode_type_taxi = 2131427450;
    public static int mode_type_train = 2131427445;
    public static int mode_type_tram = 2131427442;
    public static int mode_type_transit = 2131427451;
    /**
     * The weekday ids are consecutive in week order, from monday at 2131427636 through sunday at
     * 2131427642, even though name order lists friday first. Nothing enforces that spacing, since
     * each field can be assigned on its own, so computing a day's id as monday plus an offset
     * depends on all seven values staying as written.
     */
    public static int monday = 2131427636;
    public static int more_info_buzz_and_credits = 2131427645;
    public static int multiple_days = 2131427412;
    public static int mv_info_blablabla = 2131427563;
    public static int mv_notifications_show_list_item_empty_text = 2131427739;
    /**
     * The eighteen activity-named ids run from 2131427418 to 2131427435. POILocationChooseActivity
     * holds 2131427422, below LocationChooseActivity's 2131427423, so the alphabetical listing
     * places it out of value order.
     */
    public static int nl_selvoto_travelkit_ui_activity_DepartureTimesActivity = 2131427418;
    public static int nl_selvoto_travelkit_ui_activity_FavoriteTripsActivity = 2131427419;
    public static int nl_selvoto_travelkit_ui_activity_FilterChooseActivity = 2131427420;
    public static int nl_selvoto_travelkit_ui_activity_InfoActivity = 2131427421;
    public static int nl_selvoto_travelkit_ui_activity_LocationChooseActivity = 2131427423;
    public static int nl_selvoto_travelkit_ui_activity_MenuActivity = 2131427424;
    public static int nl_selvoto_travelkit_ui_activity_POILocationChooseActivity = 2131427422;
    public static int nl_selvoto_travelkit_ui_activity_PlannerRequestNewActivity = 2131427425;
    public static int nl_selvoto_travelkit_ui_activity_RadiuzCardnumberActivity = 2131427426;
    public static int nl_selvoto_travelkit_ui_activity_SettingsActivity = 2131427427;
    public static int nl_selvoto_travelkit_ui_activity_StopChooseActivity = 2131427428;
    public static int nl_selvoto_travelkit_ui_activity_StopDetailActivity = 2131427429;
    public static int nl_selvoto_travelkit_ui_activity_StopLineDetailActivity = 2131427430;
    public static int nl_selvoto_travelkit_ui_activity_TripAlternativesActivity = 2131427431;
    public static int nl_selvoto_travelkit_ui_activity_TripDetailActivity = 2131427432;
    public static int nl_selvoto_travelkit_ui_activity_TripDetailWithCalendarActivity = 2131427433;
    public static int nl_selvoto_travelkit_ui_activity_TripLegDetailActivity = 2131427434;
    public static int nl_selvoto_travelkit_ui_activity_TripModalityChooseActivity = 2131427435;
    public static int no = 2131427408;
    public static int no_changes = 2131427749;
    public static int no_favorite_trips = 2131427583;
    public static int no_guard = 2131427767;
    public static int no_guarded_trip = 2131427631;
    public static int no_guarded_trips = 2131427584;
    public static int no_locations_found = 2131427761;
    public static int no_pois_selected = 2131427582;
    public static int now = 2131427609;
    /**
     * The four np_number_picker ids count down as the names go up: decrement_button is 2131427406,
     * increment_button 2131427405, increment_scroll_action 2131427404 and increment_scroll_mode
     * 2131427403.
     */
    public static int np_number_picker_decrement_button = 2131427406;
    public static int np_number_picker_increment_button = 2131427405;
    public static int np_number_picker_increment_scroll_action = 2131427404;
    public static int np_number_picker_increment_scroll_mode = 2131427403;
    public static int ok = 2131427409;
    public static int one_minute = 2131427754;
    public static int partner_header = 2131427683;
    public static int partners = 2131427653;
    public static int partners_header = 2131427682;
    public static int pick = 2131427610;
    /**
     * plan_from_ and plan_to_ (2131427763 and 2131427764) are different ids from plan_from_here
     * and plan_to_here (2131427725 and 2131427726), and the trailing underscore is part of each
     * name.
     */
    public static int plan_from_ = 2131427763;
    public static int plan_from_here = 2131427725;
    public static int plan_to_ = 2131427764;
    public static int plan_to_here = 2131427726;
    public static int planner_location_choose___title = 2131427557;
    public static int planner_request_arrival = 2131427743;
    public static int planner_request_error = 2131427512;
    /**
     * Fields with a double underscore after planner_request_new are separate from the
     * single-underscore ones. planner_request_new__from is 2131427548, while
     * planner_request_new_from is 2131427740. The ten double-underscore ids fill 2131427547 to
     * 2131427556.
     */
    public static int planner_request_new__arrival = 2131427552;
    public static int planner_request_new__choose_modality = 2131427555;
    public static int planner_request_new__current_location = 2131427556;
    public static int planner_request_new__departure = 2131427551;
    public static int planner_request_new__from = 2131427548;
    public static int planner_request_new__now = 2131427553;
    public static int planner_request_new__plan_trip = 2131427547;
    public static int planner_request_new__plan_your_trip = 2131427554;
    public static int planner_request_new__to = 2131427549;
    public static int planner_request_new__when = 2131427550;
    public static int planner_request_new_choose_arrival_first = 2131427562;
    public static int planner_request_new_choose_at_least_one_option = 2131427594;
    public static int planner_request_new_choose_departure_first = 2131427561;
    public static int planner_request_new_departure = 2131427741;
    public static int planner_request_new_from = 2131427740;
    public static int planner_request_new_modalities = 2131427744;
    public static int planner_request_new_plan_label = 2131427502;
    public static int planner_request_new_set_home_location = 2131427577;
    public static int planner_request_new_title = 2131427497;
    public static int planner_request_to = 2131427742;
    public static int planner_title = 2131427487;
    public static int poi_message = 2131427618;
    public static int pois_activity = 2131427621;
    public static int pollution = 2131427752;
    public static int pollution_kg = 2131427753;
    public static int privacy_statement = 2131427650;
    public static int prompt_show_walk_instructions = 2131427511;
    public static int push_departure_message = 2131427736;
    public static int push_departure_title = 2131427735;
    public static int radiuz_cardnumber_hint = 2131427558;
    public static int radiuz_cardnumber_send = 2131427540;
    public static int radiuz_cardnumber_title = 2131427541;
    public static int retry = 2131427692;
    public static int saldo = 2131427668;
    public static int sample_date = 2131427566;
    public static int sample_title = 2131427567;
    public static int sample_xxl = 2131427565;
    public static int saturday = 2131427641;
    public static int search_suggestion_arrival = 2131427516;
    public static int search_suggestion_departure = 2131427515;
    public static int search_suggestion_home = 2131427517;
    public static int settings_cardnumber_label = 2131427536;
    public static int settings_cardnumber_subtitle = 2131427539;
    public static int settings_email_addressee = 2131427574;
    public static int settings_email_chooser_title = 2131427576;
    public static int settings_email_subject = 2131427575;
    public static int settings_feedback_appreciated = 2131427573;
    public static int settings_goabout_title = 2131427757;
    public static int settings_homelocation_feedback = 2131427572;
    public static int settings_homelocation_label = 2131427535;
    public static int settings_homelocation_tba_subtitle = 2131427538;
    public static int settings_homelocation_tba_title = 2131427537;
    public static int settings_title = 2131427533;
    public static int show_stop_line_detail = 2131427607;
    public static int single_day = 2131427411;
    public static int stop_choose_search = 2131427475;
    public static int stop_choose_search_hint = 2131427474;
    public static int stop_choose_title = 2131427467;
    public static int stop_detail_list_item_from = 2131427560;
    public static int stop_detail_loadingtext = 2131427479;
    public static int stop_detail_nodata = 2131427480;
    public static int stop_detail_title = 2131427468;
    /**
     * stopline_detail_star (2131427477) pairs with stopline_detail_starred, one higher at
     * 2131427478; swapping the two fields flips which wording a reader gets.
     */
    public static int stopline_detail_star = 2131427477;
    public static int stopline_detail_starred = 2131427478;
    public static int stopline_detail_title = 2131427469;
    public static int subscribeToNewsletter = 2131427697;
    public static int sunday = 2131427642;
    public static int switch_from_and_to_locations = 2131427608;
    public static int telephone = 2131427570;
    public static int temporary_stops = 2131427530;
    public static int thursday = 2131427639;
    public static int times_switch = 2131427528;
    public static int to_target = 2131427613;
    public static int toast_login_account_inactive = 2131427569;
    public static int toast_login_mutation_failed = 2131427568;
    public static int toast_no_trips_found = 2131427510;
    public static int toast_planner_request_mutation_failed = 2131427509;
    /**
     * today (2131427589), tomorrow (2131427588) and yesterday (2131427590) form a different trio
     * from label_today (2131427495) and label_tomorrow (2131427496), so a reader wanting one
     * wording must pick the matching field.
     */
    public static int today = 2131427589;
    public static int tomorrow = 2131427588;
    public static int transfer_to_mode_to_destination = 2131427629;
    public static int travel_options = 2131427611;
    public static int trip_alternatives_title = 2131427501;
    public static int trip_choose_title = 2131427755;
    public static int trip_detail_filters = 2131427587;
    public static int trip_detail_title = 2131427498;
    public static int trip_guard_notification_arrived = 2131427626;
    /**
     * trip_guarding_is_disabled is 2131427632, and trip_guarding_is_enabled holds the next value,
     * 2131427633; the two states are separate fields, not one id plus a flag.
     */
    public static int trip_guarding_is_disabled = 2131427632;
    public static int trip_guarding_is_enabled = 2131427633;
    public static int trip_leg_detail_title = 2131427500;
    public static int trip_modality_choose_title = 2131427514;
    public static int trip_share = 2131427605;
    public static int trip_summary = 2131427616;
    public static int try_again = 2131427596;
    public static int tuesday = 2131427637;
    public static int use_as_arrival = 2131427620;
    public static int use_as_departure = 2131427619;
    public static int validating = 2131427521;
    public static int visit_website = 2131427685;
    public static int walks = 2131427717;
    public static int walks_amount = 2131427734;
    public static int wallet_buy_button_place_holder = 2131427376;
    public static int wednesday = 2131427638;
    public static int which_stop = 2131427729;
    public static int which_walk = 2131427730;
    public static int yes = 2131427407;
    public static int yesterday = 2131427590;
    public static int you_always_have_the_option_to_opt_out = 2131427648;
    /**
     * your_profile, at 2131427652, closes the alphabetical listing. A field added here keeps the
     * class's pattern only if it is placed in name order and declared public static int like the
     * others.
     */
    public static int your_profile = 2131427652;
}
