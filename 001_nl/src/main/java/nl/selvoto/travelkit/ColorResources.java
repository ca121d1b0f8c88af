/*
 * Holds a flat table of named integer identifiers for color entries, one public static int per
 * name, with no methods or logic: other code reads a field by name and passes the number on to
 * whatever turns it into a real color. The fields are not final, so they are not compile-time
 * constants: the compiler does not inline them, they cannot be used as case labels in a switch,
 * and any code in the program may reassign one at runtime, after which every later reader sees the
 * new number. The fields are listed in name order, but their numbers do not follow that order, so
 * nothing should rely on a field's position or on its neighbours' values.
 */
package nl.selvoto.travelkit;

/**
 * Color resource identifiers.
 */
public final class ColorResources {
    /**
     * The abs__ entries fall into two runs. The background and foreground ones sit between
     * 2131099696 and 2131099704, while the four primary_text ones, 2131099801 to 2131099804, lie
     * far above them. A range check on the number therefore cannot tell whether an identifier has
     * the abs__ prefix.
     */
    public static int abs__background_holo_dark = 2131099696;
    public static int abs__background_holo_light = 2131099697;
    /**
     * The disabled pair (2131099700, 2131099701) is numbered after the plain foreground pair
     * (2131099698, 2131099699), even though it comes first by name. In every abs__ dark/light pair
     * here, the dark value is exactly one below the light value.
     */
    public static int abs__bright_foreground_disabled_holo_dark = 2131099700;
    public static int abs__bright_foreground_disabled_holo_light = 2131099701;
    public static int abs__bright_foreground_holo_dark = 2131099698;
    public static int abs__bright_foreground_holo_light = 2131099699;
    public static int abs__bright_foreground_inverse_holo_dark = 2131099702;
    public static int abs__bright_foreground_inverse_holo_light = 2131099703;
    public static int abs__holo_blue_light = 2131099704;
    public static int abs__primary_text_disable_only_holo_dark = 2131099801;
    public static int abs__primary_text_disable_only_holo_light = 2131099802;
    public static int abs__primary_text_holo_dark = 2131099803;
    public static int abs__primary_text_holo_light = 2131099804;
    public static int accent_solid = 2131099722;
    /**
     * The actionbar_ entries are numbered light 2131099719, dark 2131099720 and
     * bottom_lower_stroke 2131099721, which is the reverse of their name order.
     */
    public static int actionbar_bottom_lower_stroke = 2131099721;
    public static int actionbar_dark = 2131099720;
    public static int actionbar_light = 2131099719;
    public static int alternatives_text_color = 2131099788;
    /**
     * The three clicked_overlay entries form the consecutive block 2131099763 to 2131099765, after
     * the plain bg_ values. An overlay identifier is therefore not its base identifier plus a
     * fixed offset: bg_grey_light to its overlay is +5, but bg_white to its overlay is +3.
     */
    public static int bg_grey_blue = 2131099761;
    public static int bg_grey_dark = 2131099759;
    public static int bg_grey_dark_clicked_overlay = 2131099764;
    public static int bg_grey_darker = 2131099760;
    public static int bg_grey_light = 2131099758;
    public static int bg_grey_light_clicked_overlay = 2131099763;
    public static int bg_white = 2131099762;
    public static int bg_white_clicked_overlay = 2131099765;
    public static int bg_white_dark = 2131099757;
    public static int black = 2131099779;
    public static int black_transparent = 2131099796;
    /**
     * black_white_selectable sits in the high run that starts at 2131099801, next to the clickable
     * and segmented_control_text entries, and not near black at 2131099779.
     */
    public static int black_white_selectable = 2131099805;
    /**
     * The border_ shades are numbered light, medium, dark (2131099726 to 2131099728), while by
     * name they are listed dark, light, medium.
     */
    public static int border_dark = 2131099728;
    public static int border_light = 2131099726;
    public static int border_medium = 2131099727;
    /**
     * Each colorN triple takes three consecutive values in the order light, medium, dark, and each
     * next N starts three higher: color1_light is 2131099705, color2_light is 2131099708 and
     * color4_light is 2131099714. Stepping through the fields in listed order does not walk the
     * numbers upward, because dark is listed first.
     */
    public static int color1_dark = 2131099707;
    public static int color1_light = 2131099705;
    public static int color1_medium = 2131099706;
    public static int color2_dark = 2131099710;
    public static int color2_light = 2131099708;
    public static int color2_medium = 2131099709;
    public static int color3_dark = 2131099713;
    public static int color3_light = 2131099711;
    public static int color3_medium = 2131099712;
    public static int color4_dark = 2131099716;
    public static int color4_light = 2131099714;
    public static int color4_medium = 2131099715;
    /**
     * Within each theme, the signin button text states are numbered default, pressed, disabled,
     * focused: dark runs 2131099666 to 2131099669 and light runs 2131099670 to 2131099673. The two
     * combined common_signin_btn_text_dark and _light entries sit apart, at 2131099806 and
     * 2131099807.
     */
    public static int common_action_bar_splitter = 2131099675;
    public static int common_signin_btn_dark_text_default = 2131099666;
    public static int common_signin_btn_dark_text_disabled = 2131099668;
    public static int common_signin_btn_dark_text_focused = 2131099669;
    public static int common_signin_btn_dark_text_pressed = 2131099667;
    public static int common_signin_btn_default_background = 2131099674;
    public static int common_signin_btn_light_text_default = 2131099670;
    public static int common_signin_btn_light_text_disabled = 2131099672;
    public static int common_signin_btn_light_text_focused = 2131099673;
    public static int common_signin_btn_light_text_pressed = 2131099671;
    public static int common_signin_btn_text_dark = 2131099806;
    public static int common_signin_btn_text_light = 2131099807;
    /**
     * The short names are numbered in the order normal, light, dark, highlight, from 2131099689 to
     * 2131099692. The holo_ pressed, focused and checked entries continue that run at 2131099693
     * to 2131099695.
     */
    public static int dark = 2131099691;
    public static int delay = 2131099776;
    /**
     * The plain divider_ shades run from extra_light at 2131099766 to darker at 2131099771, with
     * divider_transparent placed between light and medium. The two divider_alternatives entries
     * sit further on, at 2131099786 and 2131099787, next to alternatives_text_color at 2131099788.
     */
    public static int divider_alternatives = 2131099786;
    public static int divider_alternatives_clicked = 2131099787;
    public static int divider_dark = 2131099770;
    public static int divider_darker = 2131099771;
    public static int divider_extra_light = 2131099766;
    public static int divider_light = 2131099767;
    public static int divider_medium = 2131099769;
    public static int divider_transparent = 2131099768;
    public static int error_red = 2131099781;
    public static int grey = 2131099778;
    public static int grey_pressed_background = 2131099785;
    public static int grey_text = 2131099784;
    public static int grey_text_slightly_lighter = 2131099783;
    public static int grey_trip_row_odd_background = 2131099790;
    public static int grey_trip_row_odd_background_down = 2131099791;
    public static int highlight = 2131099692;
    public static int holo_checked = 2131099695;
    public static int holo_focused = 2131099694;
    public static int holo_pressed = 2131099693;
    public static int light = 2131099690;
    public static int light_clickable = 2131099808;
    public static int light_grey = 2131099777;
    public static int light_grey_background = 2131099782;
    public static int line_dark = 2131099772;
    public static int main_app_color = 2131099730;
    public static int mapview_path = 2131099775;
    public static int medium_light_grey = 2131099792;
    /**
     * Each menu_item set is numbered top stroke, top, bottom, bottom stroke. The selected set
     * repeats that order four values higher; for example, menu_item_top is 2131099743 and
     * menu_item_selected_top is 2131099747.
     */
    public static int menu_item_bottom = 2131099744;
    public static int menu_item_bottom_stroke = 2131099745;
    public static int menu_item_selected_bottom = 2131099748;
    public static int menu_item_selected_bottom_stroke = 2131099749;
    public static int menu_item_selected_top = 2131099747;
    public static int menu_item_selected_top_stroke = 2131099746;
    public static int menu_item_top = 2131099743;
    public static int menu_item_top_stroke = 2131099742;
    public static int navigation_drawer_background = 2131099794;
    public static int normal = 2131099689;
    public static int red_segmented_control_text = 2131099809;
    public static int secondary_app_color = 2131099731;
    public static int segmented_control_text = 2131099810;
    public static int select_dark = 2131099725;
    public static int select_light = 2131099724;
    public static int select_solid = 2131099723;
    public static int shadow_dark = 2131099774;
    public static int tab_control_text = 2131099811;
    public static int tab_segmented_control_text = 2131099812;
    /**
     * The text_ shades run from dark at 2131099750 to 2131099756. text_shadow_above and
     * text_shadow_below are not part of that run: they sit at 2131099717 and 2131099718, just
     * after the colorN block.
     */
    public static int text_dark = 2131099750;
    public static int text_grey = 2131099754;
    public static int text_grey_blue = 2131099755;
    public static int text_light = 2131099752;
    public static int text_medium = 2131099751;
    public static int text_shadow_above = 2131099717;
    public static int text_shadow_below = 2131099718;
    public static int text_white = 2131099753;
    public static int text_white_transparant_on_color1 = 2131099756;
    /**
     * The theme_ entries fill 2131099732 to 2131099741, except theme_white_clickable at
     * 2131099813. In the gradient set the strokes come first (top 2131099738, bottom 2131099739),
     * then bottom 2131099740 and top 2131099741, which is not the menu_item order.
     */
    public static int theme_bg_color1_hard = 2131099732;
    public static int theme_bg_color1_light = 2131099733;
    public static int theme_bg_color1_medium = 2131099734;
    public static int theme_gradient_bottom = 2131099740;
    public static int theme_gradient_bottom_stroke = 2131099739;
    public static int theme_gradient_top = 2131099741;
    public static int theme_gradient_top_stroke = 2131099738;
    public static int theme_text_color1_light = 2131099735;
    public static int theme_text_menu_selected = 2131099737;
    public static int theme_text_menu_unselected = 2131099736;
    public static int theme_white_clickable = 2131099813;
    public static int transparant = 2131099773;
    public static int transparent_white = 2131099793;
    public static int trip_detail_fat_text_color = 2131099789;
    public static int trip_detail_light_text_color = 2131099795;
    /**
     * The wallet_ foregrounds, hints and links take 2131099676 to 2131099688, directly after
     * common_action_bar_splitter at 2131099675. wallet_primary_text_holo_light and
     * wallet_secondary_text_holo_dark are set apart at 2131099816 and 2131099817.
     */
    public static int wallet_bright_foreground_disabled_holo_light = 2131099681;
    public static int wallet_bright_foreground_holo_dark = 2131099676;
    public static int wallet_bright_foreground_holo_light = 2131099682;
    public static int wallet_dim_foreground_disabled_holo_dark = 2131099678;
    public static int wallet_dim_foreground_holo_dark = 2131099677;
    public static int wallet_dim_foreground_inverse_disabled_holo_dark = 2131099680;
    public static int wallet_dim_foreground_inverse_holo_dark = 2131099679;
    public static int wallet_highlighted_text_holo_dark = 2131099686;
    public static int wallet_highlighted_text_holo_light = 2131099685;
    public static int wallet_hint_foreground_holo_dark = 2131099684;
    public static int wallet_hint_foreground_holo_light = 2131099683;
    public static int wallet_holo_blue_light = 2131099687;
    public static int wallet_link_text_light = 2131099688;
    public static int wallet_primary_text_holo_light = 2131099816;
    public static int wallet_secondary_text_holo_dark = 2131099817;
    public static int white = 2131099780;
    public static int window_background = 2131099729;
}
