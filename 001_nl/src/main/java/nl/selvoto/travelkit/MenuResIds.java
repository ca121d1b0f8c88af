/*
 * Lists ints with high byte 0x7F and type byte 0x0F, spanning entries 0x0000 to 0x0012. Several
 * share names with Layout fields but have different numbers. No field holds entry 0x0008, so the
 * 18 fields cover a span of 19 entries. They are not final and can't be switch case labels.
 */
package nl.selvoto.travelkit;

public class MenuResIds
{
    public static int calendar                                 = 0x7f0f0000;
    public static int departure_times                          = 0x7f0f0001;
    public static int is_favorite = 0x7f0f0002;
    public static int location_choose                          = 0x7f0f0003;
    public static int main                                     = 0x7f0f0004;
    public static int menu_for_drawer_open                     = 0x7f0f0005;
    public static int mijn_veolia_call_show                    = 0x7f0f0006;
    public static int mijn_veolia_report                       = 0x7f0f0007;
    /**
     * Entry 0x0009, which directly follows 0x0007 above. Id.menu_planner_request_new_plan, at
     * 2131493265 with type 0x0C, is a different number.
     */
    public static int planner_request_new_plan                 = 0x7f0f0009;
    public static int planner_request_new_with_favorites_plan  = 0x7f0f000a;
    public static int stop_choose                              = 0x7f0f000b;
    public static int stopline_detail                          = 0x7f0f000c;
    public static int trip_detail                              = 0x7f0f000d;
    public static int trip_detail_with_calendar                = 0x7f0f000e;
    public static int trip_detail_with_calendar_guard_and_share= 0x7f0f000f;
    public static int trip_detail_with_share                   = 0x7f0f0010;
    public static int trip_leg_detail                          = 0x7f0f0011;
    public static int trip_leg_detail_filter                   = 0x7f0f0012;
}
