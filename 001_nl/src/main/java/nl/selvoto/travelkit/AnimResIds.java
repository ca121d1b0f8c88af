/*
 * Holds animation resource IDs as public static int fields. They are not final, so they are not
 * compile-time constants and cannot serve as switch labels.
 */
package nl.selvoto.travelkit;

public final class AnimResIds {

    public static int none = 2130968576;

    public static int slide_in_bottom = 2130968577;

    public static int slide_out_top = 2130968584;

    public static int slide_in_right = 2130968579;

    public static int slide_out_left = 2130968582;

    public static int stay = 2130968585;

    public static int slide_in_top = 2130968580;

    public static int slide_out_bottom = 2130968581;

    public static int slide_out_right = 2130968583;

    public static int slide_in_left = 2130968578;
}
