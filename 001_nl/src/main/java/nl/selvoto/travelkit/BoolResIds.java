/*
 * Holds boolean resource IDs as public static int fields. The entries fall into three groups: the
 * abs__ entries, two ga_ entries, and app_feature_ entries. Each field is an ID, not the boolean
 * itself, so the value has to be read with Resources.getBoolean.
 */
package nl.selvoto.travelkit;

public final class BoolResIds {

    public static int abs__action_bar_embed_tabs = 2131165187;

    public static int abs__split_action_bar_is_narrow = 2131165188;

    public static int abs__action_bar_expanded_action_views_exclusive = 2131165189;

    public static int abs__config_showMenuShortcutsWhenKeyboardPresent = 2131165190;

    public static int abs__config_actionMenuItemAllCaps = 2131165191;

    public static int abs__config_allowActionMenuItemTextWithIcon = 2131165192;

    public static int ga_autoActivityTracking = 2131165193;

    public static int ga_reportUncaughtExceptions = 2131165194;

    /**
     * The app_feature_ entries run from here to the end of the class.
     */
    public static int app_feature_share_and_guard_trip = 2131165195;

    public static int app_feature_show_line_position = 2131165196;

    public static int app_feature_goabout_geocoder = 2131165197;

    public static int app_feature_show_trip_costs_emissions_and_geofenching = 2131165198;

    public static int app_feature_line_has_schedule = 2131165199;

    public static int app_feature_always_show_app_icon = 2131165200;

    public static int app_feature_workaway_ui_flow = 2131165201;

    public static int app_feature_trip_detail_transition = 2131165202;
}
