/*
 * Gives each name a fixed int whose high byte is 0x7F and whose type byte is 0x0C in every field,
 * with the low 16 bits as the entry index. For example, abs__home is 2131492864, which is
 * 0x7F0C0000, entry 0. The fields are sorted by name, not by value, so neighbouring lines can be
 * far apart in number, while entries that run in sequence are scattered across the listing. No
 * field is final, so none is a compile-time constant and none can be a case label in a switch;
 * compare against them with if chains instead.
 */
package nl.selvoto.travelkit;

public final class Id {
    /**
     * 2131492982 is 0x7F0C0076, entry 118, one above abs__action_bar_container at 117, so
     * alphabetical order puts the larger number first here.
     */
    public static int abs__action_bar = 2131492982;
    public static int abs__action_bar_container = 2131492981;
    public static int abs__action_bar_subtitle = 2131492965;
    public static int abs__action_bar_title = 2131492964;
    public static int abs__action_context_bar = 2131492983;
    public static int abs__action_menu_divider = 2131492866;
    public static int abs__action_menu_presenter = 2131492867;
    public static int abs__action_mode_bar = 2131492986;
    public static int abs__action_mode_bar_stub = 2131492985;
    public static int abs__action_mode_close_button = 2131492968;
    public static int abs__activity_chooser_view_content = 2131492969;
    public static int abs__checkbox = 2131492978;
    public static int abs__content = 2131492977;
    public static int abs__default_activity_button = 2131492972;
    public static int abs__expand_activities_button = 2131492970;
    /**
     * Entry 0 is the lowest value in the class. abs__up follows at entry 1 and
     * abs__action_menu_divider at 2, so reading down the file does not walk the entries in order.
     */
    public static int abs__home = 2131492864;
    public static int abs__icon = 2131492974;
    public static int abs__image = 2131492971;
    public static int abs__imageButton = 2131492966;
    public static int abs__list_item = 2131492973;
    public static int abs__progress_circular = 2131492868;
    public static int abs__progress_horizontal = 2131492869;
    public static int abs__radio = 2131492980;
    public static int abs__search_badge = 2131492989;
    public static int abs__search_bar = 2131492988;
    public static int abs__search_button = 2131492990;
    public static int abs__search_close_btn = 2131492995;
    public static int abs__search_edit_frame = 2131492991;
    public static int abs__search_go_btn = 2131492997;
    public static int abs__search_mag_icon = 2131492992;
    public static int abs__search_plate = 2131492993;
    public static int abs__search_src_text = 2131492994;
    public static int abs__search_voice_btn = 2131492998;
    public static int abs__shortcut = 2131492979;
    public static int abs__split_action_bar = 2131492984;
    public static int abs__submit_area = 2131492996;
    public static int abs__textButton = 2131492967;
    public static int abs__title = 2131492975;
    public static int abs__titleDivider = 2131492976;
    public static int abs__up = 2131492865;
    /**
     * 2131493260 is 0x7F0C018C, entry 396. It is distinct from the menu IDs in MenuResIds, which carry
     * type byte 0x0F.
     */
    public static int action_settings = 2131493260;
    /**
     * actvSearch is entry 99 (0x63) and actv_search is entry 311 (0x137). They differ only in case
     * and underscore but are separate numbers, so taking the wrong one looks up another entry.
     * View.findViewById returns null when no view in the tree carries the ID it is given.
     */
    public static int actvSearch = 2131492963;
    public static int actv_search = 2131493175;
    public static int alternatives = 2131493266;
    public static int balloon_close = 2131492871;
    public static int balloon_disclosure = 2131493006;
    public static int balloon_inner_layout = 2131492870;
    public static int balloon_item_snippet = 2131493005;
    public static int balloon_item_title = 2131493004;
    public static int balloon_main_layout = 2131493003;
    public static int book_now = 2131492902;
    public static int bottom_text_left = 2131493178;
    public static int bottom_text_right = 2131493179;
    public static int btnCardnumber = 2131493163;
    public static int btnClaimCredits = 2131493024;
    public static int btnClientPanel = 2131493027;
    public static int btnConditions = 2131493013;
    public static int btnContactAndFeedback = 2131493017;
    public static int btnFaq = 2131493015;
    public static int btnPartners = 2131493016;
    public static int btnPlanTrip = 2131493141;
    public static int btnPlusProfile = 2131493026;
    public static int btnPrivacy = 2131493014;
    public static int btnProfile = 2131493012;
    public static int btn_more_info_buzz_and_credits = 2131493010;
    public static int buyButton = 2131492898;
    public static int buy_now = 2131492903;
    public static int buy_with_google = 2131492904;
    /**
     * cbBike (275) sits in the run 273 to 276 with cbTransit, cbCar and cbFoot, while cbTrain,
     * cbBus, cbMetro, cbTram and cbFerry hold entries 11 to 15. The cb fields therefore do not
     * form one numeric range and can't be walked by adding one to an ID.
     */
    public static int cbBike = 2131493139;
    public static int cbBus = 2131492876;
    public static int cbCar = 2131493138;
    public static int cbFerry = 2131492879;
    public static int cbFoot = 2131493140;
    public static int cbGoAboutLogin = 2131492881;
    public static int cbIAccept = 2131493028;
    public static int cbMetro = 2131492877;
    public static int cbNewsletter = 2131493025;
    public static int cbSaveCredits = 2131493011;
    public static int cbTrain = 2131492875;
    public static int cbTram = 2131492878;
    public static int cbTransit = 2131493137;
    public static int cftvArrivalText = 2131493215;
    public static int cftvDay = 2131493057;
    public static int cftvDepartureText = 2131493211;
    public static int cftvTime1 = 2131493058;
    public static int cftvTime2 = 2131493059;
    public static int classic = 2131492905;
    /**
     * color1 to color4 are entries 52 to 55, followed by dark at 56 and h1 to h7 at 57 to 63. The
     * alphabetical listing spreads them apart, but in value they form one block.
     */
    public static int color1 = 2131492916;
    public static int color2 = 2131492917;
    public static int color3 = 2131492918;
    public static int color4 = 2131492919;
    public static int dark = 2131492920;
    public static int demo_fragment = 2131493093;
    /**
     * disableHome is entry 46 in a block of eight consecutive entries. The block runs from
     * listMode at 44 and tabMode at 45, through homeAsUp, showCustom, showHome and showTitle, to
     * useLogo at 51.
     */
    public static int disableHome = 2131492910;
    public static int dtpDate = 2131493050;
    public static int edit_query = 2131492987;
    public static int etxtAddress = 2131493022;
    public static int etxtAge = 2131493020;
    public static int etxtCardnumber = 2131493162;
    public static int etxtCardnumberTitle = 2131493161;
    public static int etxtCity = 2131493023;
    public static int etxtEmail = 2131493021;
    public static int etxtName = 2131493019;
    public static int firstDivider = 2131493133;
    public static int flAnimatedBlock = 2131493200;
    public static int flListWrapper = 2131493085;
    public static int from_to_divider = 2131493134;
    public static int from_to_switcher = 2131493129;
    public static int grayscale = 2131492906;
    public static int h1 = 2131492921;
    public static int h2 = 2131492922;
    public static int h3 = 2131492923;
    public static int h4 = 2131492924;
    public static int h5 = 2131492925;
    public static int h6 = 2131492926;
    public static int h7 = 2131492927;
    public static int headerNotifications = 2131493100;
    /**
     * helveticaneue (2131492932, entry 68 or 0x44) starts an unbroken block of 31 entries that
     * ends at ubuntu_medium, entry 98. The block holds helveticaneuebold at 69, the ten myriadPro
     * fields at 70 to 79, the sixteen roboto fields at 80 to 95 and the three ubuntu fields at 96
     * to 98.
     */
    public static int helveticaneue = 2131492932;
    public static int helveticaneuebold = 2131492933;
    public static int holo_dark = 2131492893;
    public static int holo_light = 2131492894;
    public static int homeAsUp = 2131492911;
    public static int hybrid = 2131492890;
    public static int ibtnLocationCurrent = 2131493117;
    public static int ibtnLocationHome = 2131493125;
    public static int imgvCO2 = 2131493239;
    public static int imgvClose = 2131493185;
    public static int imgvCost = 2131493237;
    public static int imgvFrom = 2131493213;
    public static int imgvGeofenceIcon = 2131493069;
    public static int imgvLogo9292 = 2131492880;
    public static int imgvScreenshot = 2131493198;
    public static int imgvStarred = 2131492873;
    public static int imgvTime = 2131493235;
    public static int imgvTo = 2131493217;
    public static int imgvType = 2131493224;
    public static int imgvWarning = 2131493184;
    /**
     * light (64), medium (65), shadow_above (66) and shadow_below (67) fill the entries just below
     * helveticaneue at 68.
     */
    public static int light = 2131492928;
    public static int linAccessCode = 2131493168;
    public static int linCheckBoxes = 2131493131;
    public static int linListing = 2131493197;
    /**
     * This shares its name with Layout.line_position_show_fragment but has a different number.
     * Here it is 0x7F0C00D6, entry 214, while the Layout field is 2130903114 with type byte 0x03,
     * so the two can't stand in for each other.
     */
    public static int line_position_show_fragment = 2131493078;
    public static int linloArrival = 2131493208;
    public static int linloContent = 2131493201;
    public static int linloDeparture = 2131493204;
    public static int linloList = 2131493203;
    public static int linloPagerTabs = 2131493091;
    public static int listContainer = 2131493082;
    public static int listMode = 2131492908;
    public static int llAdditionalModalityInfo = 2131492999;
    public static int llArrivalTiming = 2131493232;
    public static int llDepartureTiming = 2131493231;
    public static int llDetails = 2131493234;
    public static int llFav = 2131493054;
    public static int llGreenStops = 2131493063;
    public static int llNearby = 2131493053;
    public static int llOverlay = 2131493066;
    public static int llTabs = 2131493052;
    public static int llTimesHolder = 2131493191;
    public static int llTiming = 2131493243;
    public static int llToday = 2131493193;
    public static int llTodayTitle = 2131493192;
    public static int llTomorrow = 2131493195;
    public static int llTomorrowTitle = 2131493194;
    public static int llTopLine = 2131493202;
    public static int llWalkingInstructions = 2131493247;
    public static int llWalks = 2131493064;
    public static int llWhen = 2131493135;
    public static int ll_search = 2131493174;
    public static int ltpTime = 2131493092;
    public static int lvNotifications = 2131493101;
    public static int lvTripLegs = 2131493060;
    /**
     * match_parent (entry 36) and wrap_content (entry 37) are large positive ints from this table.
     * They are not the layout sizes ViewGroup.LayoutParams.MATCH_PARENT (-1) and WRAP_CONTENT
     * (-2), so passing either field as a width or height does not ask for those sizes.
     */
    public static int match_parent = 2131492900;
    public static int medium = 2131492929;
    /**
     * menu_calendar is entry 10, outside the 392 to 406 range that holds most of the other menu_
     * and mn fields. Like every field here it carries type byte 0x0C, whereas MenuResIds.calendar
     * is 0x7f0f0000 with type byte 0x0F.
     */
    public static int menu_calendar = 2131492874;
    public static int menu_directions = 2131493269;
    public static int menu_favorites = 2131493264;
    public static int menu_guard = 2131493268;
    public static int menu_planner_request_new_plan = 2131493265;
    /**
     * menu_search is 395 (0x18B), within entries 392 to 406. That range runs from mnSearch at 392
     * to mnFilter at 406 and also holds menu_star, menu_starred, action_settings, mnCreateTicket,
     * mnSendReport, alternatives, share and the other menu_ fields. At 2131493270, or 0x7F0C0196,
     * mnFilter is the highest value in the class.
     */
    public static int menu_search = 2131493259;
    public static int menu_star = 2131493257;
    public static int menu_starred = 2131493258;
    public static int mmMap = 2131493067;
    public static int mnCreateTicket = 2131493261;
    public static int mnFilter = 2131493270;
    public static int mnSearch = 2131493256;
    public static int mnSendReport = 2131493262;
    public static int monochrome = 2131492907;
    public static int mvMap = 2131493079;
    public static int myriadPro_bold = 2131492934;
    public static int myriadPro_boldCondensed = 2131492935;
    public static int myriadPro_boldCondensedItalic = 2131492936;
    public static int myriadPro_boldItalic = 2131492937;
    public static int myriadPro_condensed = 2131492938;
    public static int myriadPro_condensedItalic = 2131492939;
    public static int myriadPro_italic = 2131492940;
    public static int myriadPro_regular = 2131492941;
    public static int myriadPro_semibold = 2131492942;
    public static int myriadPro_semiboldItalic = 2131492943;
    public static int none = 2131492884;
    public static int normal = 2131492888;
    public static int np_decrement = 2131493112;
    public static int np_increment = 2131493110;
    public static int np_numberpicker_input = 2131493111;
    public static int pbLoader = 2131493061;
    /**
     * production (31), sandbox (32) and strict_sandbox (33) follow holo_dark and holo_light (29
     * and 30), which in turn follow hybrid, satellite and terrain (26 to 28). Each group is a run
     * of consecutive entries, even though the alphabetical listing spreads them across the class.
     */
    public static int production = 2131492895;
    public static int progressContainer = 2131493081;
    public static int rbWhenIsDepartureTime = 2131493136;
    public static int relArrivalTime = 2131493124;
    public static int relCardnumber = 2131493169;
    public static int relDepartureTime = 2131493116;
    public static int relFeedback = 2131493172;
    /**
     * relFrom opens an unbroken run of sixteen entries, 249 to 264. The run goes on through
     * txtvFromLabel, txtvFrom, relDepartureTime, ibtnLocationCurrent, txtvDepartureTimeLabel,
     * txtvWhen, vwDepartureDots, relTo, txtvToLabel, txtvTo, relArrivalTime, ibtnLocationHome,
     * txtvArrivalTimeLabel, txtvArrivalTime and vwArrivalDots.
     */
    public static int relFrom = 2131493113;
    public static int relHomeLocation = 2131493160;
    public static int relMain = 2131493094;
    public static int relTo = 2131493121;
    public static int relWarning = 2131493183;
    public static int relloAbove = 2131493068;
    public static int relloContent = 2131493207;
    public static int revMain = 2131493095;
    public static int rgAnswers = 2131493142;
    public static int rlLineInfo = 2131493177;
    public static int roboto_black = 2131492944;
    public static int roboto_blackItalic = 2131492945;
    public static int roboto_bold = 2131492946;
    public static int roboto_boldCondensed = 2131492947;
    public static int roboto_boldCondensedItalic = 2131492948;
    public static int roboto_boldItalic = 2131492949;
    public static int roboto_condensed = 2131492950;
    public static int roboto_condensedItalic = 2131492951;
    public static int roboto_italic = 2131492952;
    public static int roboto_light = 2131492953;
    public static int roboto_lightItalic = 2131492954;
    public static int roboto_medium = 2131492955;
    public static int roboto_mediumItalic = 2131492956;
    public static int roboto_regular = 2131492957;
    public static int roboto_thin = 2131492958;
    public static int roboto_thinItalic = 2131492959;
    public static int sandbox = 2131492896;
    public static int satellite = 2131492891;
    public static int scwHoldToSelect = 2131493087;
    public static int selectionDetails = 2131492899;
    public static int shadow_above = 2131492930;
    public static int shadow_below = 2131492931;
    public static int share = 2131493267;
    public static int showCustom = 2131492912;
    public static int showHome = 2131492913;
    public static int showTitle = 2131492914;
    public static int showcase_button = 2131492872;
    /**
     * Layout also has a field with this name. Here it is 2131493173, entry 309 with type byte
     * 0x0C, while Layout.stop_choose_actionbar is 2130903161, entry 121 with type byte 0x03.
     * Import or qualify the right class, since both are plain ints and the compiler can't tell
     * them apart.
     */
    public static int stop_choose_actionbar = 2131493173;
    public static int stop_detail_fragment = 2131493176;
    /**
     * This is entry 324 here, while the Layout field of the same name is entry 128 with type byte
     * 0x03.
     */
    public static int stopline_detail_listfragment = 2131493188;
    public static int strict_sandbox = 2131492897;
    public static int tabMode = 2131492909;
    public static int terrain = 2131492892;
    public static int thvHeader = 2131493228;
    /**
     * time_text1 is 317, while time_text2 is 316 and time_text3 is 318, so the number at the end
     * of these names does not follow value order.
     */
    public static int time_text1 = 2131493181;
    public static int time_text2 = 2131493180;
    public static int time_text3 = 2131493182;
    public static int titleGray = 2131493190;
    public static int titleRed = 2131493189;
    public static int tripIcons = 2131493230;
    public static int tripLegDetailListItemHeader = 2131493242;
    public static int tvExtraText = 2131493077;
    public static int tvShowcaseTitle = 2131493088;
    public static int txtBottomLeft = 2131493165;
    public static int txtTopLeft = 2131493164;
    public static int txtvArrivalTime = 2131493127;
    public static int txtvArrivalTimeLabel = 2131493126;
    public static int txtvArrivalTiming = 2131493209;
    public static int txtvCO2 = 2131493240;
    public static int txtvCardnumberSubtitle = 2131493171;
    public static int txtvCardnumberTitle = 2131493170;
    public static int txtvChangeTimes = 2131493229;
    public static int txtvChooseModality = 2131493130;
    public static int txtvClaimWarning = 2131493007;
    public static int txtvCode = 2131493009;
    public static int txtvCost = 2131493238;
    public static int txtvCostsLabel = 2131493074;
    public static int txtvCostsValue = 2131493073;
    public static int txtvCredits = 2131493018;
    public static int txtvDepartureTimeLabel = 2131493118;
    public static int txtvDepartureTiming = 2131493205;
    public static int txtvDescription = 2131493099;
    public static int txtvDistance = 2131493241;
    public static int txtvDuration = 2131493206;
    public static int txtvEmissionsLabel = 2131493072;
    public static int txtvEmissionsValue = 2131493071;
    public static int txtvEmpty = 2131493086;
    public static int txtvError = 2131493132;
    public static int txtvFrom = 2131493115;
    public static int txtvFromLabel = 2131493114;
    public static int txtvFromLocationExtra = 2131493221;
    public static int txtvFromLocationMain = 2131493218;
    public static int txtvFromName = 2131493210;
    public static int txtvFromTime = 2131493220;
    public static int txtvFromTiming = 2131493212;
    public static int txtvGuard = 2131493070;
    public static int txtvHomeLocationSubtitle = 2131493167;
    public static int txtvHomeLocationTitle = 2131493166;
    public static int txtvInfoLabel = 2131493245;
    public static int txtvInfoSubLabel = 2131493246;
    public static int txtvInsertedOn = 2131493098;
    public static int txtvLegend = 2131493196;
    public static int txtvList = 2131493089;
    public static int txtvMap = 2131493090;
    public static int txtvModalityCost = 2131493001;
    public static int txtvModalityPollution = 2131493002;
    public static int txtvModalityTime = 2131493000;
    public static int txtvName = 2131493233;
    public static int txtvPlatform = 2131493227;
    public static int txtvShowNext = 2131493080;
    public static int txtvTap = 2131493008;
    public static int txtvTime = 2131493236;
    public static int txtvTiming = 2131493244;
    public static int txtvTitle = 2131493097;
    public static int txtvTo = 2131493123;
    public static int txtvToLabel = 2131493122;
    public static int txtvToLocationExtra = 2131493223;
    public static int txtvToLocationMain = 2131493219;
    public static int txtvToName = 2131493214;
    public static int txtvToTime = 2131493222;
    public static int txtvToTiming = 2131493216;
    public static int txtvTravelTime = 2131493226;
    public static int txtvTravelType = 2131493225;
    public static int txtvVersionName = 2131493076;
    public static int txtvWarningDescription = 2131493187;
    public static int txtvWarningTitle = 2131493186;
    public static int txtvWhen = 2131493119;
    public static int ubuntu_bold = 2131492960;
    public static int ubuntu_light = 2131492961;
    public static int ubuntu_medium = 2131492962;
    public static int useLogo = 2131492915;
    public static int vDividerAbove = 2131493075;
    public static int vpStops = 2131493055;
    public static int vpWalks = 2131493065;
    public static int vwActivated = 2131493096;
    public static int vwArrivalDots = 2131493128;
    public static int vwDepartureDots = 2131493120;
    /**
     * vwDivider1 (185) and vwDivider2 (187) are separated by dtpDate at 186.
     */
    public static int vwDivider1 = 2131493049;
    public static int vwDivider2 = 2131493051;
    public static int vwHolder = 2131493084;
    public static int vwLoading = 2131493083;
    public static int vwShadow = 2131493199;
    public static int wrap_content = 2131492901;
    /**
     * Entry 198 (0xC6). cbGoAboutLogin is entry 17 and imgvLogo9292 is entry 16, so names sharing
     * a word can still sit far apart in value.
     */
    public static int wvGoAboutLogin = 2131493062;
}
