/*
 * Holds array resource IDs as public static int fields. Each field is only an ID; the array itself
 * is read through Resources with it.
 */
package nl.selvoto.travelkit;

public final class ArrayResIds {

    public static int months = 2131558400;

    public static int months_full = 2131558401;

    public static int daysOfWeek = 2131558409;

    public static int days_of_week = 2131558402;

    public static int days_of_week_abbreviated = 2131558403;

    public static int months_short = 2131558404;

    public static int ticket_concerns = 2131558405;

    public static int my_veolia_categories = 2131558406;

    public static int my_veolia_categories_subtitles = 2131558407;

    public static int my_veolia_categories_urls = 2131558408;
}
