/*
 * Holds named integer identifiers for dimension entries, one public static int per name, with no
 * logic: callers read a field by name and hand the number to whatever turns it into a size. These
 * fields are also not final, so they are read at runtime rather than inlined, cannot be switch
 * case labels, and can be reassigned by any code. Every value here lies between 2131296278 and
 * 2131296346, a range apart from the color identifiers, so no number appears in both tables.
 */
package nl.selvoto.travelkit;

/**
 * Dimension resource identifiers.
 */
public final class DimenResources {
    /**
     * The abs__ dimensions fill 2131296282 to 2131296297. abs__config_prefDialogWidth is the
     * lowest of them even though it is listed mid-group. The tab bar and segmented control heights
     * and the two activity margins take the values just below, 2131296278 to 2131296281.
     */
    public static int abs__action_bar_default_height = 2131296283;
    public static int abs__action_bar_icon_vertical_padding = 2131296284;
    public static int abs__action_bar_subtitle_bottom_margin = 2131296288;
    public static int abs__action_bar_subtitle_text_size = 2131296286;
    public static int abs__action_bar_subtitle_top_margin = 2131296287;
    public static int abs__action_bar_title_text_size = 2131296285;
    public static int abs__action_button_min_width = 2131296289;
    public static int abs__alert_dialog_title_height = 2131296290;
    public static int abs__config_prefDialogWidth = 2131296282;
    public static int abs__dialog_min_width_major = 2131296291;
    public static int abs__dialog_min_width_minor = 2131296292;
    public static int abs__dropdownitem_icon_width = 2131296295;
    public static int abs__dropdownitem_text_padding_left = 2131296293;
    public static int abs__dropdownitem_text_padding_right = 2131296294;
    public static int abs__search_view_preferred_width = 2131296297;
    public static int abs__search_view_text_min_width = 2131296296;
    public static int action_button_min_width = 2131296298;
    public static int activity_horizontal_margin = 2131296280;
    public static int activity_vertical_margin = 2131296281;
    public static int bc_field_width = 2131296341;
    public static int default_text_size = 2131296343;
    public static int horizontal_list_item_width = 2131296329;
    /**
     * The three list item heights are consecutive and rise with the size in their names: half is
     * 2131296333, plain is 2131296334 and double is 2131296335.
     */
    public static int list_item_height = 2131296334;
    public static int list_item_height_double = 2131296335;
    public static int list_item_height_half = 2131296333;
    /**
     * The margins run small, medium, big at 2131296310 to 2131296312, the reverse of their listed
     * order. They are followed by stroke_actionbar_bottom at 2131296313 and size_actionbar at
     * 2131296314.
     */
    public static int margin_big = 2131296312;
    public static int margin_left_trip_leg_detail_route_instruction = 2131296345;
    public static int margin_medium = 2131296311;
    public static int margin_small = 2131296310;
    public static int modality_info_height = 2131296346;
    public static int notifications_size = 2131296342;
    public static int segmented_control_default_height = 2131296279;
    public static int size_actionbar = 2131296314;
    public static int size_fine_line = 2131296324;
    public static int size_fine_line_inverted = 2131296325;
    /**
     * size_h1 to size_h7 are seven consecutive values starting at 2131296299, so size_hN equals
     * 2131296298 + N; for example, size_h4 is 2131296302.
     */
    public static int size_h1 = 2131296299;
    public static int size_h2 = 2131296300;
    public static int size_h3 = 2131296301;
    public static int size_h4 = 2131296302;
    public static int size_h5 = 2131296303;
    public static int size_h6 = 2131296304;
    public static int size_h7 = 2131296305;
    public static int size_icon = 2131296317;
    public static int size_label = 2131296316;
    public static int size_list_item_big = 2131296328;
    public static int size_list_item_medium = 2131296326;
    public static int size_list_item_medium_x2 = 2131296327;
    public static int size_row = 2131296320;
    public static int size_row_big = 2131296322;
    public static int size_row_big_2x = 2131296323;
    public static int size_row_x2 = 2131296321;
    public static int size_stroke = 2131296315;
    public static int size_view = 2131296318;
    public static int size_view_big = 2131296319;
    public static int stroke_actionbar_bottom = 2131296313;
    public static int tab_bar_default_height = 2131296278;
    public static int text_h2 = 2131296330;
    public static int text_h3 = 2131296331;
    public static int text_p = 2131296332;
    /**
     * The text_size_ set is split in two. Micro, small, normal and large run 2131296306 to
     * 2131296309, while micro_small, medium_small, medium and medium_large sit at 2131296336 to
     * 2131296339. So a larger number does not mean a larger size name.
     */
    public static int text_size_large = 2131296309;
    public static int text_size_medium = 2131296338;
    public static int text_size_medium_large = 2131296339;
    public static int text_size_medium_small = 2131296337;
    public static int text_size_micro = 2131296306;
    public static int text_size_micro_small = 2131296336;
    public static int text_size_normal = 2131296308;
    public static int text_size_small = 2131296307;
    public static int trip_leg_detail_small_list_height = 2131296340;
    public static int trip_time_width = 2131296344;
}
