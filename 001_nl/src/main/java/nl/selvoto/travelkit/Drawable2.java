/*
 * Holds two ints with type byte 0x05, entries 0 and 1.
 */
package nl.selvoto.travelkit;

public final class Drawable2
{
    public static int green_stops                              = 0x7f050000;
    public static int test_image                               = 0x7f050001;
}
